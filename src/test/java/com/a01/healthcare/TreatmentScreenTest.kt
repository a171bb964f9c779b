/*
 * Tests MainActivity2's treatment screen end to end. open() reaches it the way a user does, with
 * the given pods connected through TestHost, and returns its view. Taps, seek bars and the Rx test
 * clock then drive the screen. Each test checks some of: the strings recorded from the pods' write
 * characteristic, the texts on screen, the pager's mode (currentItem % 6), and the HistoryBean
 * records in the box.
 */
package com.a01.healthcare

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.custom.GalleryViewPagerNoScroll
import com.a01.healthcare.utils.SPUtils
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
class TreatmentScreenTest {
    private val podA = "00:11:22:33:44:0A"
    private val podB = "00:11:22:33:44:0B"
    private lateinit var main: MainActivity2
    /**
     * The box is looked up from the app's box store on each use.
     */
    private val box get() = HCApp.boxStore.boxFor(HistoryBean::class.java)

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    /** From the area screen, with the given pods connected, the way the app gets there. */
    private fun open(vararg pods: String, firstTime: Boolean = false, args: Bundle? = null): View {
        // The first-time flag decides whether the page hint runs on arrival, as
        // theFirstVisitShowsThePagerHintOnce shows.
        SPUtils.set(TestHost.app, "SP_FIRST_TIME_START", firstTime)
        main = TestHost.home()
        // Each pod's name ends in its index, starting at 0.
        pods.forEachIndexed { i, mac -> TestHost.connect(mac, "SUNMAS0$i") }
        TestHost.nav(main).navigate(R.id.action_selectFragment_to_connectionFragment)
        TestHost.idle()
        // With no pod, the Done button is skipped and the area screen is reached by its navigation
        // action.
        if (pods.isEmpty()) TestHost.nav(main).navigate(R.id.action_connectionFragment_to_areaSelectFragment)
        else TestHost.screen(main).requireView().findViewById<View>(R.id.btnDone).performClick()
        TestHost.idle()
        TestHost.nav(main).navigate(R.id.action_areaSelectFragment_to_startFragment2, args)
        TestHost.idle()
        // Clearing written leaves only the commands sent from the treatment screen for the
        // assertions.
        TestHost.written.clear()
        return TestHost.screen(main).requireView()
    }

    private fun tapStart(view: View) {
        view.findViewById<View>(R.id.btnStart).performClick()
        // 200 ms on the test clock lets the timed work that follows the tap run.
        TestHost.advance(200)
    }

    private fun pager(view: View) = view.findViewById<GalleryViewPagerNoScroll>(R.id.viewpager)
    private fun bar(view: View, id: Int) = view.findViewById<SeekBar>(id)
    private fun drag(bar: SeekBar, progress: Int) {
        // Walks the listener through a whole user drag: start tracking, a change flagged as coming
        // from the user, then stop tracking.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
        TestHost.idle()
    }

    /**
     * Returns set time, countdown, level and mode. The pager sits near 6000, so currentItem % 6
     * gives the mode: 0 at 6000.
     */
    private fun shown(view: View) = listOf(TestHost.text(view, R.id.textSetTime), TestHost.text(view, R.id.textTime),
        TestHost.text(view, R.id.textLevel), (pager(view).currentItem % 6).toString())

    @Test
    fun startSendsTheSetUpToEveryPodAndStoresOneRecord() {
        val view = open(podA, podB)
        // The defaults are 20 minutes, level 1 and mode 0. The level bar stays disabled until a
        // treatment runs.
        assertEquals(listOf("20 Mins", "20:00", "Level 01", "0"), shown(view))
        assertFalse(bar(view, R.id.seekBar1).isEnabled)
        val before = System.currentTimeMillis()
        tapStart(view)
        // Every pod gets the same four commands. 20 minutes goes out as 1200, the same number of
        // seconds stored as the record's duration.
        val setUp = listOf("AT+CMODE=2\n", "AT+CDCLK=1200\n", "AT+CSTR=1\n", "AT+QPOWS=1\n")
        assertEquals(setUp, TestHost.written[podA])
        assertEquals(setUp, TestHost.written[podB])
        val record = box.all.single()
        assertEquals(listOf(0, 1200, 1), listOf(record.type, record.duration, record.intensity))
        assertTrue(record.time >= before)
        // Once running, the start button shows the end image, the pager and left arrow are locked,
        // and the level bar is enabled.
        assertEquals(R.mipmap.btn_end, shadowOf(view.findViewById<ImageView>(R.id.btnStart).drawable).createdFromResId)
        assertEquals(listOf("ACTIVATED", "PRESS TO STOP"), listOf(TestHost.text(view, R.id.textStatus), TestHost.text(view, R.id.textHint)))
        assertFalse(pager(view).isScroll)
        assertFalse(view.findViewById<View>(R.id.btnLeft).isEnabled)
        assertTrue(bar(view, R.id.seekBar1).isEnabled)

        // One second on the clock takes the countdown from 20:00 to 19:59.
        TestHost.advance(1000)
        assertEquals("19:59", TestHost.text(view, R.id.textTime))
    }

    @Test
    fun pauseSendsPowerOffAndAResumeStoresNoNewRecord() {
        val view = open(podA)
        tapStart(view)
        // The second tap pauses: the last write becomes the power-off command, and paging is
        // allowed again.
        tapStart(view)
        assertEquals("AT+QPOWP=0\n", TestHost.written[podA]!!.last())
        assertTrue(pager(view).isScroll)
        // While paused, the countdown reads 20:00 and does not move.
        TestHost.advance(3000)
        assertEquals("20:00", TestHost.text(view, R.id.textTime))
        // Starting again adds no record, so the box still holds one.
        tapStart(view)
        assertEquals(1, box.count())
    }

    @Test
    fun intensityAndTimeChangesWhileRunningReachThePodAndTheRecord() {
        val view = open(podA)
        tapStart(view)
        // Setting the level directly is enough: the new level is sent to the pod, shown on screen
        // and written into the stored record.
        bar(view, R.id.seekBar1).progress = 5
        assertEquals("AT+CSTR=5\n", TestHost.written[podA]!!.last())
        assertEquals("Level 05", TestHost.text(view, R.id.textLevel))
        assertEquals(5, box.all.single().intensity)
        // The time bar reacts to a full drag. 30 minutes goes out as 1800 seconds, and both time
        // labels change.
        drag(bar(view, R.id.seekBar0), 30)
        assertEquals("AT+CDCLK=1800\n", TestHost.written[podA]!!.last())
        assertEquals(listOf("30 Mins", "30:00"), shown(view).take(2))
    }

    @Test
    fun theTimeBarRefusesZeroAndTheCountdownStopsAtZero() {
        val view = open(podA)
        // Dragging to 0 is bumped back to 1, and the time stays at 20:00.
        drag(bar(view, R.id.seekBar0), 0)
        assertEquals(1, bar(view, R.id.seekBar0).progress)
        assertEquals("20:00", TestHost.text(view, R.id.textTime))
        drag(bar(view, R.id.seekBar0), 1)
        tapStart(view)
        // A one-minute run reaches 00:00 after 60,000 ms and sends power-off. Five more seconds
        // leave it at 00:00.
        TestHost.advance(60_000)
        assertEquals("00:00", TestHost.text(view, R.id.textTime))
        assertEquals("AT+QPOWP=0\n", TestHost.written[podA]!!.last())
        TestHost.advance(5_000)
        assertEquals("00:00", TestHost.text(view, R.id.textTime))
        // A tap after the run has ended stores a second record, unlike the resume after a pause.
        tapStart(view)
        assertEquals(2, box.count())
    }

    @Test
    fun withoutAPodStartOnlyAsksForOne() {
        val view = open()
        // With no pod, start only shows the connect toast. The status is a single space and no
        // record is stored.
        tapStart(view)
        assertEquals(main.getString(R.string.qinglianjie), TestHost.toast())
        assertEquals(" ", TestHost.text(view, R.id.textStatus))
        assertEquals(0, box.count())
    }

    @Test
    fun arrowsMoveOneModeAndAPageChangeResets() {
        val view = open(podA)
        tapStart(view)
        bar(view, R.id.seekBar1).progress = 4
        tapStart(view)
        // btnRight while paused moves to mode 1 and resets time and level to the defaults. The
        // stored record keeps level 4.
        view.findViewById<View>(R.id.btnRight).performClick()
        TestHost.advance(200)
        assertEquals(listOf("20:00", "Level 01", "1"), shown(view).drop(1))
        assertEquals(4, box.all.single().intensity)
        // Two left presses from item 6001 reach 5999, and 5999 % 6 = 5, so the mode wraps round to
        // 5.
        view.findViewById<View>(R.id.btnLeft).performClick()
        view.findViewById<View>(R.id.btnLeft).performClick()
        TestHost.idle()
        assertEquals("5", shown(view)[3])
    }

    @Test
    fun theFirstVisitShowsThePagerHintOnce() {
        val view = open(podA, firstTime = true)
        // 500 ms in, the hint has moved the pager three items ahead to 6003. By 1500 ms it is back
        // at 6000, and the flag is stored as false.
        TestHost.advance(500)
        assertEquals(6003, pager(view).currentItem)
        TestHost.advance(1000)
        assertEquals(6000, pager(view).currentItem)
        assertEquals(false, SPUtils.get(main, "SP_FIRST_TIME_START", true))
    }

    @Test
    fun leavingDuringTheFirstVisitHintDoesNoHarm() {
        open(podA, firstTime = true)
        TestHost.advance(700)
        // Leaving at 700 ms, before the hint has returned, and then running the clock on must put
        // no error into rxErrors.
        TestHost.nav(main).navigateUp()
        TestHost.advance(1000)
        assertEquals(emptyList<Throwable>(), TestHost.rxErrors)
    }

    @Test
    fun aRecordPassedInOrPickedThroughMoreIsShown() {
        // Mode 2, 600 seconds and level 4, shown as 10 Mins and Level 04.
        val passed = HCApp.boxStore.boxFor(HistoryBean::class.java).put(HistoryBean(0, 2, 600, 4, 1000L))
        var view = open(podA, args = Bundle().apply { putLong("historyId", passed) })
        assertEquals(listOf("10 Mins", "10:00", "Level 04", "2"), shown(view))

        val picked = box.put(HistoryBean(0, 4, 1500, 7, 2000L))
        // R.id.right starts an activity for a result. Handing back RESULT_OK with the record's id
        // under "id" loads that record.
        view.findViewById<View>(R.id.right).performClick()
        val help = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(help.intent, Activity.RESULT_OK, Intent().putExtra("id", picked))
        TestHost.idle()
        // The view is looked up again before values are read from the current screen.
        view = TestHost.screen(main).requireView()
        // 1500 seconds shows as 25 Mins.
        assertEquals(listOf("25 Mins", "25:00", "Level 07", "4"), shown(view))
    }

    @Test
    fun aPodLostDuringTreatmentOpensTheDeviceScreen() {
        open(podA, podB)
        // Both pods drop, and the looper idles once after both. The app must then be on the device
        // screen.
        listOf(podA, podB).forEach {
            shadowOf(TestHost.adapter.getRemoteDevice(it)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        }
        TestHost.idle()
        assertEquals(R.id.connectionFragment, TestHost.nav(main).currentDestination?.id)
    }
}
