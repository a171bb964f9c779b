/*
 * Robolectric tests of the help centre and the treatment history. The main chain is HelperCenter,
 * the HistoryActivity calendar, the HistoryListActivity day list and HistoryDetailActivity, whose
 * Done passes a record id back down to the treatment screen. Other tests cover the FAQ, the safety
 * screen and the calendar markers. Records go straight into the HistoryBean box with times built
 * by at in the current month, and key builds the year-month-day strings that the list and calendar
 * use.
 */
package com.a01.healthcare

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.aigestudio.datepicker.bizs.calendars.DPCManager
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.more.HistoryActivity
import com.a01.healthcare.more.HistoryDetailActivity
import com.a01.healthcare.more.HistoryListActivity
import com.a01.healthcare.more.QuestionsActivity
import com.a01.healthcare.more.WarnActivity
import com.a01.healthcare.utils.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HelpAndHistoryTest {
    private val box get() = HCApp.boxStore.boxFor(HistoryBean::class.java)

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    /**
     * Seconds and milliseconds are zeroed, so 23:59 and 00:00 records sit exactly on the day edges
     * tested below.
     */
    private fun at(day: Int, hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Calendar months are zero-based, hence the +1. Neither month nor day is zero-padded, unlike
     * the list title.
     */
    private fun key(day: Int) = Calendar.getInstance().let { "${it[Calendar.YEAR]}-${it[Calendar.MONTH] + 1}-$day" }

    @Test
    fun aRecordPickedFromTheTreatmentScreensMoreIsAppliedThere() {
        // This record shows as Cupping with duration 1500, which appears as 25 Mins (1500 / 60)
        // and as 25:00.
        val id = box.put(HistoryBean(0, 3, 1500, 6, at(15, 21, 30)))
        SPUtils.set(TestHost.app, "SP_FIRST_TIME_START", false)
        val main = TestHost.home()
        TestHost.connect("00:11:22:33:44:0A")
        TestHost.nav(main).navigate(R.id.action_selectFragment_to_connectionFragment)
        TestHost.idle()
        TestHost.screen(main).requireView().findViewById<View>(R.id.btnDone).performClick()
        // From the device screen, Done leads to the area screen and the first row to the treatment
        // screen, whose more button starts HelperCenter for a result.
        TestHost.rows(TestHost.screen(main).requireView().findViewById(R.id.rcv))[0].performClick()
        TestHost.idle()
        TestHost.screen(main).requireView().findViewById<View>(R.id.right).performClick()

        val help = TestHost.launch(HelperCenter::class.java, shadowOf(main).peekNextStartedActivityForResult().intent)
        TestHost.clickText(help.window.decorView, help.getString(R.string.history))
        val history = TestHost.follow(help, HistoryActivity::class.java)
        // Tapping day 15 opens that day's list, with the date extra equal to key(15).
        TestHost.clickText(history.window.decorView, "15")
        val list = TestHost.follow(history, HistoryListActivity::class.java)
        assertEquals(key(15), list.intent.getStringExtra("date"))
        val row = TestHost.rows(list.findViewById(R.id.rcv)).single()
        assertEquals(listOf("21:30", "Cupping"), listOf(TestHost.text(row, R.id.textTime), TestHost.text(row, R.id.textMode)))
        row.performClick()
        val detail = TestHost.follow(list, HistoryDetailActivity::class.java)
        assertTrue(TestHost.text(detail.window.decorView, R.id.textTime).endsWith("-15 21:30"))
        assertEquals(listOf("Cupping", "25 Mins", "Level 6"), listOf(R.id.textMode, R.id.textDuration, R.id.textIntensity).map { TestHost.text(detail.window.decorView, it) })
        // Done finishes the detail because a pod is connected. Each returnResult then hands the
        // result one activity down, finishing every screen up to HelperCenter.
        detail.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(detail.isFinishing)

        TestHost.returnResult(detail, list)
        assertTrue(list.isFinishing)
        TestHost.returnResult(list, history)
        assertTrue(history.isFinishing)
        TestHost.returnResult(history, help)
        assertTrue(help.isFinishing)
        // Back on the treatment screen, intensity 6 shows as Level 06, and HelperCenter's own
        // result carries the record id.
        TestHost.returnResult(help, main)
        val view = TestHost.screen(main).requireView()
        assertEquals(listOf("25 Mins", "25:00", "Level 06"), listOf(R.id.textSetTime, R.id.textTime, R.id.textLevel).map { TestHost.text(view, it) })
        assertEquals(id, shadowOf(help).resultIntent.getLongExtra("id", 0))
    }

    @Test
    fun helpCentreOffersHistoryFaqAndSafety() {
        val help = TestHost.launch(HelperCenter::class.java)
        // Each entry is a clickable text in HelperCenter, and the first FAQ question must be on
        // screen when that page opens.
        assertEquals(help.getString(R.string.helps), TestHost.title(help))
        TestHost.clickText(help.window.decorView, help.getString(R.string.changjianwenti))
        val faq = TestHost.follow(help, QuestionsActivity::class.java)
        assertEquals(help.getString(R.string.changjianwenti), TestHost.title(faq))
        assertTrue(TestHost.find(faq.window.decorView) { it is android.widget.TextView && it.text == faq.getString(R.string.faq_q1) }!!.isShown)
        TestHost.clickText(help.window.decorView, help.getString(R.string.anquantixing))
        TestHost.follow(help, WarnActivity::class.java)
    }

    @Test
    fun theCalendarShowsThisMonthMarksDaysWithRecordsAndIgnoresOthers() {
        box.put(HistoryBean(0, 0, 600, 1, at(3, 8, 0)))
        box.put(HistoryBean(0, 1, 600, 1, at(3, 20, 0)))
        box.put(HistoryBean(0, 1, 600, 1, at(9, 12, 0)))
        val history = TestHost.launch(HistoryActivity::class.java)
        val now = Calendar.getInstance()
        TestHost.find(history.window.decorView) { it is android.widget.TextView && it.text == "${now[Calendar.YEAR]}-${now[Calendar.MONTH] + 1}" }!!
        // Days 3 and 9 hold records and are marked. Day 4 has none, is not marked and opens
        // nothing when tapped.
        assertEquals(listOf(true, true, false), listOf(3, 9, 4).map { DPCManager.getInstance().isDecorBG(key(it)) })
        TestHost.clickText(history.window.decorView, "4")
        assertNull(shadowOf(history).nextStartedActivity)
    }

    @Test
    fun theDayListHoldsOnlyThatDaysRecords() {
        // Both edges of day 11, 00:00 and 23:59, are included, while the minute before and the
        // minute after are left out.
        box.put(HistoryBean(0, 0, 600, 1, at(10, 23, 59)))
        box.put(HistoryBean(0, 1, 600, 1, at(11, 0, 0)))
        box.put(HistoryBean(0, 5, 600, 1, at(11, 23, 59)))
        box.put(HistoryBean(0, 2, 600, 1, at(12, 0, 1)))
        val list = TestHost.launch(HistoryListActivity::class.java,
            Intent(TestHost.app, HistoryListActivity::class.java).putExtra("date", key(11)))
        val rows = TestHost.rows(list.findViewById<RecyclerView>(R.id.rcv))
        assertEquals(listOf("00:00 Strike", "23:59 Tai Chi"), rows.map { TestHost.text(it, R.id.textTime) + " " + TestHost.text(it, R.id.textMode) })
        val day = Calendar.getInstance()
        // The title pads the month to two digits.
        assertEquals(String.format("%d-%02d-11", day[Calendar.YEAR], day[Calendar.MONTH] + 1), TestHost.title(list))
    }

    @Test
    fun doneWithoutAPodOnlySaysSo() {
        // Without a connected pod, Done only toasts, does not finish, and leaves the result code
        // at RESULT_CANCELED.
        val id = box.put(HistoryBean(0, 0, 600, 2, at(5, 7, 5)))
        val detail = TestHost.launch(HistoryDetailActivity::class.java,
            Intent(TestHost.app, HistoryDetailActivity::class.java).putExtra("id", id))
        detail.findViewById<View>(R.id.btnDone).performClick()
        assertEquals("no device connected", TestHost.toast())
        assertFalse(detail.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).resultCode)
    }

    @Test
    fun safetyListsTenEntriesAndBuyOpensTheShop() {
        val warn = TestHost.launch(WarnActivity::class.java)
        assertEquals("Safety Precautions", TestHost.title(warn))
        val list = warn.findViewById<RecyclerView>(R.id.rcv)
        // There are ten rows, the first starting with fixed upper-case text, and Buy starts an
        // ACTION_VIEW intent for a web page.
        assertEquals(10, list.adapter!!.itemCount)
        assertTrue(TestHost.text(TestHost.rows(list)[0], R.id.text).startsWith("C RELIEF WAVE USES"))
        warn.findViewById<View>(R.id.btnBuy).performClick()
        val shop = shadowOf(warn).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shop.action)
        assertEquals("https://shop.example", shop.dataString)
    }
}
