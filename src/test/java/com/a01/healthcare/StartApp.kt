package com.a01.healthcare

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: runs the app from its launcher activity under Robolectric, plays the
 * host's part (location granted, Bluetooth on), and prints the screen that opens and its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestHost.start()
        TestHost.grantLocation()
        val splash = TestHost.launch(SplashActivity::class.java)
        TestHost.advance(1000)
        val screen = TestHost.follow(splash, MainActivity2::class.java)
        println("Screen: ${screen.javaClass.simpleName}")
        printTexts(screen.window.decorView)
        TestHost.stop()
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
