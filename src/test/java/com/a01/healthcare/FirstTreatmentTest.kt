/*
 * Robolectric tests of the first flow: SelectActivity's picture pager and dot indicator leading to
 * MainActivity, then MainActivity's StartFragment. They cover the mode-pager hint, the time and
 * intensity buttons, and the start button, which writes setup lines to a connected pod and stores
 * a HistoryBean. openMain launches MainActivity with selected 1 and checks that
 * StartFragment.scene takes that value.
 */
package com.a01.healthcare

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.fragments.StartFragment
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.SPUtils
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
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
class FirstTreatmentTest {
    private val pod = "00:11:22:33:44:0A"

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    @Test
    fun thePicturePagerOpensMainActivityWithThePickedPageAndBackLeavesOnTheSecondPress() {
        val select = TestHost.launch(SelectActivity::class.java)
        val pager = select.findViewById<ViewPager>(R.id.viewpager)
        // There are four pages, and only the current page's dot is solid. Start passes the current
        // page as the selected extra.
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 2
        val dots = listOf(R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3).map {
            shadowOf(select.findViewById<android.widget.ImageView>(it).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.white_dot_alpha, R.drawable.white_dot_alpha, R.drawable.white_dot, R.drawable.white_dot_alpha), dots)
        select.findViewById<View>(R.id.btnStart).performClick()
        val main = TestHost.follow(select, MainActivity::class.java)
        assertEquals(2, main.intent.getIntExtra("selected", -1))

        // The first back press only toasts, and the second finishes the activity.
        select.onBackPressed()
        assertEquals(select.getString(R.string.press_back_again), TestHost.toast())
        assertFalse(select.isFinishing)
        select.onBackPressed()
        assertTrue(select.isFinishing)
    }

    private fun openMain(): Pair<MainActivity, View> {
        val main = TestHost.launch(MainActivity::class.java, Intent(TestHost.app, MainActivity::class.java).putExtra("selected", 1))
        val fragment = main.supportFragmentManager.fragments.single() as StartFragment
        assertEquals(1, StartFragment.scene)
        return main to fragment.requireView()
    }

    private fun bar(view: View, id: Int) = view.findViewById<VerticalSeekBar>(id)

    @Test
    fun mainActivityShowsTheFirstTreatmentScreenWithItsHintBackAndMore() {
        val (main, view) = openMain()
        val pager = view.findViewById<ViewPager>(R.id.viewpager)
        // On a first start the mode pager moves by itself, to 6003 after 500 ms and back to 6000 a
        // second later, and SP_FIRST_TIME_START is then stored as false.
        TestHost.advance(500)
        assertEquals(6003, pager.currentItem)
        TestHost.advance(1000)
        assertEquals(6000, pager.currentItem)
        assertEquals(false, SPUtils.get(main, "SP_FIRST_TIME_START", true))
        TestHost.find(view) { it.id == R.id.right }!!.performClick()
        assertEquals(HelperCenter::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The back arrow is the top bar's ImageButton other than more, and tapping it finishes
        // MainActivity.
        TestHost.find(view.findViewById(R.id.topbar)) { it is android.widget.ImageButton && it.id != R.id.right }!!.performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun timeButtonsSnapToTensAndIntensityButtonsStayInRange() {
        // With SP_FIRST_TIME_START already false, the pager hint does not run.
        SPUtils.set(TestHost.app, "SP_FIRST_TIME_START", false)
        val (_, view) = openMain()
        val time = bar(view, R.id.seekBar0)
        fun press(button: Int, from: Int): Int {
            time.progress = from
            view.findViewById<View>(button).performClick()
            return time.progress
        }
        // Up rounds to the next multiple of ten and stops at 60, so 23 gives 30 and 50 gives 60.
        // Down rounds to the lower multiple and stops at 10, so 23 gives 20 and 40 gives 30.
        // textTime reads 30:00, from the last press that moved the bar.
        assertEquals(listOf(30, 60, 60, 20, 30, 10), listOf(press(R.id.btnLeftUp, 23), press(R.id.btnLeftUp, 50),
            press(R.id.btnLeftUp, 60), press(R.id.btnLeftDown, 23), press(R.id.btnLeftDown, 40), press(R.id.btnLeftDown, 10)))
        assertEquals("30:00", TestHost.text(view, R.id.textTime))

        val level = bar(view, R.id.seekBar1)
        view.findViewById<View>(R.id.btnRightDown).performClick()
        assertEquals(1, level.progress)
        level.progress = level.max
        view.findViewById<View>(R.id.btnRightUp).performClick()
        assertEquals(level.max, level.progress)
    }

    @Test
    fun startSendsTheSetUpStoresARecordAndKeepsItsIntensityUpToDate() {
        SPUtils.set(TestHost.app, "SP_FIRST_TIME_START", false)
        TestHost.grantLocation()
        // MainActivity2 runs with location granted and the pod connected before MainActivity
        // opens. written is cleared so that only the start's writes are checked.
        TestHost.launch(MainActivity2::class.java)
        TestHost.connect(pod)
        val (_, view) = openMain()
        TestHost.written.clear()
        view.findViewById<View>(R.id.btnStart).performClick()
        // 200 ms after start, the four setup lines have been written to the pod in this order,
        // each ending in a newline.
        TestHost.advance(200)
        assertEquals(listOf("AT+CMODE=2\n", "AT+CDCLK=1200\n", "AT+CSTR=1\n", "AT+QPOWS=1\n"), TestHost.written[pod])
        // Raising intensity while running writes the new level at once and updates the single
        // stored record.
        view.findViewById<View>(R.id.btnRightUp).performClick()
        assertEquals("AT+CSTR=2\n", TestHost.written[pod]!!.last())
        assertEquals(2, HCApp.boxStore.boxFor(HistoryBean::class.java).all.single().intensity)
        // A second start press writes AT+QPOWP=0 last, and paging afterwards leaves the stored
        // intensity at 2.
        view.findViewById<View>(R.id.btnStart).performClick()
        TestHost.advance(200)
        assertEquals("AT+QPOWP=0\n", TestHost.written[pod]!!.last())
        view.findViewById<ViewPager>(R.id.viewpager).currentItem = 6001
        TestHost.idle()
        assertEquals(2, HCApp.boxStore.boxFor(HistoryBean::class.java).all.single().intensity)
    }
}
