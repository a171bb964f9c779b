/*
 * Landing screen where the left button goes to connectionFragment, the right button opens a web
 * page in whatever app handles ACTION_VIEW, and the safety text opens WarnActivity. A nonzero
 * history id is forwarded to connectionFragment as "historyId". That id can come from the
 * arguments when the view is created, or as "id" in an OK result for request code 1. Back presses
 * follow the double-press rule registered in onCreate, which keeps its timing in backTime.
 */
package com.a01.healthcare.fragments

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

import com.a01.healthcare.R
import com.a01.healthcare.more.WarnActivity
import com.jakewharton.rxbinding3.view.clicks

class SelectFragment : Fragment() {
    /**
     * Time in ms of the last press that showed the toast. Starting at 0 means the first press
     * always shows it, because any current time minus 0 is over 1000.
     */
    var backTime: Long = 0

    companion object {
        @JvmStatic
        fun newInstance(lis: OptsListener) = SelectFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,//是否加到view 。。。
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Double-press-to-exit, tied to this fragment's lifecycle and active only while
        // selectFragment is the current destination. A press shows the toast and is consumed. A
        // second press within 1000 ms is not consumed and goes on to the next handler. For example,
        // with presses at 5000 and 5600 ms, the gap of 600 is under 1000, so the second press is
        // handed on.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val navController = NavHostFragment.findNavController(this@SelectFragment)
                    var consumed = false

                    // 如果当前是在SelectFragment页面则消耗按键的返回事件
                    if (navController.currentDestination?.id == R.id.selectFragment) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - backTime > 1000) {
                            backTime = currentTime
                            Toast.makeText(context, R.string.press_back_again, Toast.LENGTH_SHORT)
                                .show()
                            consumed = true
                        }
                    }
                    // Not consumed: hand the press on to navigation, or to the activity.
                    if (!consumed) {
                        // Disabling this callback first keeps the re-dispatched press from coming
                        // straight back here and recursing. Turning it back on restores handling
                        // for the next press.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // An OK result must carry an Intent, because data!! throws on null. A missing "id"
            // extra gives 0, which is still forwarded.
            val id = data!!.getLongExtra("id", 0)
            val controller = NavHostFragment.findNavController(this)
            val bundle = Bundle().apply {
                putLong("historyId", id)
            }
            controller.navigate(R.id.action_selectFragment_to_connectionFragment, bundle)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
            .findViewById<Button>(R.id.btnLeft)
            .setOnClickListener {
                // No bundle is passed, so connectionFragment gets no historyId this way.
                Navigation.findNavController(it).navigate(R.id.action_selectFragment_to_connectionFragment);
            }
        val button = requireView()
            .findViewById<Button>(R.id.btnRight)

        button.apply {
            // RxBinding's clicks() emits once per click. The Disposable that subscribe returns is
            // not kept, and the CheckResult suppression covers that.
            clicks().subscribe {
                val uri = Uri.parse("https://vendor.example");
                val intent = Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException if no app can handle the URI.
                startActivity(intent);
            }
            val textView = requireView().findViewById<TextView>(R.id.readSafety)
            textView.apply {
                clicks().subscribe {
                    startActivity(Intent(this@SelectFragment.context, WarnActivity::class.java))
                }
            }.also {
                val bundle = arguments
                if (bundle != null) {
                    val id = bundle.getLong("historyId")
                    // The argument stays in the Bundle, so each time this view is created with a
                    // nonzero historyId it navigates again.
                    if (id != 0L) {
                        NavHostFragment.findNavController(this@SelectFragment)
                            .navigate(
                                R.id.action_selectFragment_to_connectionFragment,
                                Bundle().apply {
                                    putLong("historyId", id)
                                })
                    }
                }

            }
        }

    }
}
