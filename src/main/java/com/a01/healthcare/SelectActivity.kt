/*
 * Full-screen pager showing the pictures from Constants.scenesPics, one ImageFragment per picture.
 * Changing page updates currentPage, the start button's label and four indicator dots. The button
 * opens MainActivity with currentPage as "selected". Back exits only when pressed twice within 1.5
 * seconds.
 */
package com.a01.healthcare

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import android.widget.ImageView

import com.a01.healthcare.fragments.ImageFragment
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.ToastUtil
import com.jakewharton.rxbinding3.view.clicks
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class SelectActivity : BaseActivity() {

    /**
     * Makes one ImageFragment per picture, indexed by page position.
     */
    inner class MyAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return ImageFragment.newInstance(imgs[position])
        }

        override fun getCount(): Int {
            return imgs.size
        }
    }

    val imgs = Constants.scenesPics

    /**
     * Button labels indexed by page position in onPageSelected. All four entries are the same
     * string.
     */
    val strs = listOf(R.string.dianjijinru, R.string.dianjijinru, R.string.dianjijinru,
        R.string.dianjijinru)

    /**
     * Starts at 0 because onPageSelected does not fire for the initial page. It is sent to
     * MainActivity as "selected".
     */
    var currentPage = 0

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)

        QMUIDisplayHelper.setFullScreen(this)

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = MyAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Exactly one dot is white, the one matching pos: for pos 2, dot2 is white and the
            // other three are translucent.
            override fun onPageSelected(pos: Int) {
                currentPage=pos
                val btnStart = findViewById<QMUIRoundButton>(R.id.btnStart)
                btnStart.text = getString(strs[pos])

                findViewById<ImageView>(R.id.dot0).setImageResource(if (pos == 0) R.drawable.white_dot else R.drawable.white_dot_alpha)
                findViewById<ImageView>(R.id.dot1).setImageResource(if (pos == 1) R.drawable.white_dot else R.drawable.white_dot_alpha)
                findViewById<ImageView>(R.id.dot2).setImageResource(if (pos == 2) R.drawable.white_dot else R.drawable.white_dot_alpha)
                findViewById<ImageView>(R.id.dot3).setImageResource(if (pos == 3) R.drawable.white_dot else R.drawable.white_dot_alpha)
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }

        })
        // Keeps up to four pages on each side of the current one attached, so swiping back does
        // not recreate their fragments.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 4

        val btnStart = findViewById<QMUIRoundButton>(R.id.btnStart)

        // throttleFirst lets the first tap through and drops further taps for 100 ms, so a quick
        // double tap opens one MainActivity.
        btnStart.clicks().throttleFirst(100, TimeUnit.MILLISECONDS)
            .subscribe(Consumer {
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("selected", currentPage)
                }
                startActivity(intent)
            })
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press always
     * shows the hint.
     */
    private var pressedBack =0L
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        // A second press 1000 ms after the hint exits. One after 2000 ms shows the hint again and
        // restarts the window.
        if (now-pressedBack<1500){
            super.onBackPressed()
        }else{
            ToastUtil.showToast(this,getString(R.string.press_back_again))
            pressedBack = now
        }
    }
}
