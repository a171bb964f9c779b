/*
 * Drives MainActivity2's home screen under Robolectric. Each test launches it through
 * TestHost.home(), which grants location first. It then acts through the current navigation
 * screen's views or the back dispatcher. Finally it checks which activity was started, where the
 * NavController ended up, or whether the activity is finishing. setUp and tearDown wrap every test
 * in TestHost.start() and stop(), which own the Rx test clock and every launched activity.
 */
package com.a01.healthcare

import android.content.Intent
import android.os.Bundle
import com.a01.healthcare.more.WarnActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    @Test
    fun buttonsOpenTheDeviceScreenTheVendorPageAndTheSafetyScreen() {
        val main = TestHost.home()
        val view = TestHost.screen(main).requireView()
        view.findViewById<android.view.View>(R.id.btnRight).performClick()
        // nextStartedActivity removes the intent it returns, so the later check sees only the
        // safety screen's intent.
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://vendor.example", web.dataString)
        view.findViewById<android.view.View>(R.id.readSafety).performClick()
        assertEquals(WarnActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        view.findViewById<android.view.View>(R.id.btnLeft).performClick()
        // The looper is idled before the destination is read, so any navigation work queued by the
        // click has already run.
        TestHost.idle()
        assertEquals(R.id.connectionFragment, TestHost.nav(main).currentDestination?.id)
    }

    @Test
    fun backOnHomeLeavesOnlyOnASecondPressButElsewhereGoesBack() {
        val main = TestHost.home()
        TestHost.nav(main).navigate(R.id.action_selectFragment_to_connectionFragment)
        TestHost.idle()
        // On the device screen, back pops to selectFragment and must not finish the activity.
        main.onBackPressedDispatcher.onBackPressed()
        TestHost.idle()
        assertEquals(R.id.selectFragment, TestHost.nav(main).currentDestination?.id)
        assertFalse(main.isFinishing)

        // On selectFragment the first press only shows the press-again toast, and the second press
        // right after it finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.press_back_again), TestHost.toast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aHistoryIdGoesStraightOnToTheDeviceScreen() {
        val main = TestHost.home()
        // Entering selectFragment with historyId 7 must forward on to connectionFragment, whose
        // back stack entry receives the same 7.
        TestHost.nav(main).navigate(R.id.selectFragment, Bundle().apply { putLong("historyId", 7L) })
        TestHost.idle()
        assertEquals(R.id.connectionFragment, TestHost.nav(main).currentDestination?.id)
        assertEquals(7L, TestHost.nav(main).getBackStackEntry(R.id.connectionFragment).arguments?.getLong("historyId"))
    }
}
