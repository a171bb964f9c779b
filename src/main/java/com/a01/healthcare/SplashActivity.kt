/*
 * Shows the splash layout, then after one second opens MainActivity2 and finishes itself, so
 * pressing back from there won't return here. The timer's Disposable is kept in a field so
 * onDestroy can cancel it. showAlert builds a custom dialog from layout_alert that can't be
 * cancelled.
 */
package com.a01.healthcare

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    /**
     * Null until onCreate subscribes.
     */
    private var timer: Disposable? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The timer fires once on a new thread; observeOn moves delivery to the main thread, where
        // startActivity and finish must run. Leaving the splash first cancels it in onDestroy.
        timer = Flowable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long>{
                override fun accept(t: Long?) {

                    val intent = Intent(this@SplashActivity, MainActivity2::class.java)
                    startActivity(intent)
                    finish()
                }

            })
    }

    override fun onDestroy() {
        // Disposing a timer that has already fired has no further effect.
        timer?.dispose()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun showAlert(){
        val builder = QMUIDialog.CustomDialogBuilder(this);
        val dialog = builder.setLayout(R.layout.layout_alert).create(R.style.DialogTheme2)
        // Back presses and taps outside won't close this dialog.
        dialog.setCancelable(false)
        dialog.show()
    }
}
