/*
 * Robolectric tests of the area-selection screen, which is reached from the home screen through
 * the device screen. open navigates in two steps and idles the main looper after each so the
 * navigation settles, then returns the area fragment's view. One test checks the six area rows and
 * the refusal when no pod is connected. The other checks the three routes by which a history
 * record id reaches the treatment screen.
 */
package com.a01.healthcare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.more.HelperCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AreaScreenTest {
    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    /**
     * args goes only to the second step, so a historyId bundle is handed to the area screen
     * itself.
     */
    private fun open(main: MainActivity2, args: Bundle? = null) = TestHost.nav(main).run {
        navigate(R.id.action_selectFragment_to_connectionFragment)
        TestHost.idle()
        navigate(R.id.action_connectionFragment_to_areaSelectFragment, args)
        TestHost.idle()
        TestHost.screen(main).requireView()
    }

    @Test
    fun sixAreasAskForAPodWhenNoneIsConnected() {
        val main = TestHost.home()
        val rows = TestHost.rows(open(main).findViewById(R.id.rcv))
        assertEquals(listOf("Back", "Shoulders", "Waist", "Arms", "Neck", "Legs"), rows.map { TestHost.text(it, R.id.text) })
        assertEquals(R.mipmap.area5, shadowOf(rows[5].findViewById<ImageView>(R.id.img).drawable).createdFromResId)
        // With no pod connected, tapping a row must only show the toast and leave the destination
        // unchanged.
        rows[2].performClick()
        assertEquals(main.getString(R.string.qinglianjie), TestHost.toast())
        assertEquals(R.id.areaSelectFragment, TestHost.nav(main).currentDestination?.id)
    }

    @Test
    fun withAPodATapAHistoryIdOnceOrOneFromMoreOpensTheTreatment() {
        val main = TestHost.home()
        TestHost.connect("00:11:22:33:44:0A")
        val box = HCApp.boxStore.boxFor(HistoryBean::class.java)
        val first = box.put(HistoryBean(0, 1, 600, 3, 1000L))
        // Opening with a historyId moves straight on to startFragment2 with the same id in its
        // arguments, and popping returns to the area screen.
        open(main, Bundle().apply { putLong("historyId", first) })
        assertEquals(first, TestHost.nav(main).getBackStackEntry(R.id.startFragment2).arguments?.getLong("historyId"))
        TestHost.nav(main).popBackStack()
        TestHost.idle()
        assertEquals(R.id.areaSelectFragment, TestHost.nav(main).currentDestination?.id)

        TestHost.rows(TestHost.screen(main).requireView().findViewById(R.id.rcv))[0].performClick()
        TestHost.idle()
        assertEquals(R.id.startFragment2, TestHost.nav(main).currentDestination?.id)
        TestHost.nav(main).popBackStack()
        TestHost.idle()

        val second = box.put(HistoryBean(0, 2, 900, 4, 2000L))
        // The second record must come back through the extra id of HelperCenter's result intent
        // and be forwarded to startFragment2 as historyId.
        TestHost.screen(main).requireView().findViewById<android.view.View>(R.id.right).performClick()
        val help = shadowOf(main).nextStartedActivityForResult
        assertEquals(HelperCenter::class.java.name, help.intent.component?.className)
        shadowOf(main).receiveResult(help.intent, Activity.RESULT_OK, Intent().putExtra("id", second))
        TestHost.idle()
        assertEquals(second, TestHost.nav(main).getBackStackEntry(R.id.startFragment2).arguments?.getLong("historyId"))
    }
}
