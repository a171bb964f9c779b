/*
 * Checks the launch path. SplashActivity waits one second on the Rx test clock that
 * TestHost.start() installs, then starts MainActivity2 and finishes. MainActivity2 opens on
 * selectFragment.
 */
package com.a01.healthcare

import androidx.navigation.Navigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    @Test
    fun splashOpensHomeAfterOneSecond() {
        val splash = TestHost.launch(SplashActivity::class.java)
        // At 999 ms nothing has started. The next 1 ms reaches 1000, and the splash finishes.
        TestHost.advance(999)
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        TestHost.advance(1)
        assertTrue(splash.isFinishing)
        TestHost.grantLocation()
        val main = TestHost.follow(splash, MainActivity2::class.java)
        val nav = Navigation.findNavController(main, R.id.frame)
        assertEquals(R.id.selectFragment, nav.currentDestination?.id)
    }
}
