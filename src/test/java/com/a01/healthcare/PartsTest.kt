/*
 * Tests single components outside the treatment flow: the SelectArea, Connection and Start
 * screens, the two no-scroll pagers, the depth page transformer, MyLayoutManager, the Bluetooth
 * observer registry, the history record box and a command-line main. Screens are launched and
 * followed through TestHost, so each one starts with the intent the previous screen sent. Views
 * are driven with synthetic MotionEvents and fixed sizes, so positions can be checked in pixels.
 */
package com.a01.healthcare

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.bean.HistoryBean_
import com.a01.healthcare.ble.Observer
import com.a01.healthcare.ble.ObserverManager
import com.a01.healthcare.custom.DepthPageTransformer
import com.a01.healthcare.custom.GalleryViewPagerNoScroll
import com.a01.healthcare.custom.MyLayoutManager
import com.a01.healthcare.custom.MyTextView
import com.a01.healthcare.custom.NoScrollViewPager
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.more.QuestionsActivity
import com.a01.healthcare.pages.Connection
import com.a01.healthcare.pages.SelectArea
import com.a01.healthcare.pages.Start
import com.a01.healthcare.utils.FontUtil
import com.a01.healthcare.utils.SPUtils
import com.clj.fastble.data.BleDevice
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    /**
     * Each early screen has a top-right button that must start HelperCenter. nextStartedActivity
     * consumes that intent, so a later follow() sees the next start.
     */
    private fun more(activity: android.app.Activity) {
        activity.findViewById<View>(R.id.right).performClick()
        assertEquals(HelperCenter::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun earlyScreensLeadFromAreaToConnectionToStart() {
        val area = TestHost.launch(SelectArea::class.java)
        val button = area.findViewById<MyTextView>(R.id.btnConnect)
        // The typeface is compared by identity, so MyTextView must hold the very instance FontUtil
        // returns, with font padding turned off.
        assertSame(FontUtil.getFont(area), button.typeface)
        assertFalse(button.includeFontPadding)
        more(area)
        button.performClick()
        val connection = TestHost.follow(area, Connection::class.java)
        more(connection)
        connection.findViewById<View>(R.id.btnDone).performClick()
        val start = TestHost.follow(connection, Start::class.java)
        more(start)
        val background = start.findViewById<android.widget.ImageView>(R.id.bg)
        // The background arrives asynchronously, so this polls up to 50 times. Each round sleeps
        // 100 ms and idles the main looper, about five seconds at most.
        repeat(50) { if (background.drawable == null) { Thread.sleep(100); TestHost.idle() } }
        assertTrue(background.drawable is android.graphics.drawable.BitmapDrawable)
        val level = start.findViewById<VerticalSeekBar>(R.id.seekBar1)
        // The level bar refuses 0, so setting 0 leaves progress at 1.
        level.progress = 0
        assertEquals(1, level.progress)
    }

    /**
     * Builds a touch at (x, 10) with down time and event time 0 and no meta state.
     */
    private fun touch(action: Int, x: Float) = MotionEvent.obtain(0, 0, action, x, 10f, 0)

    /** Drags right to left across [pager] and returns how far it scrolled. */
    private fun drag(pager: View): Int {
        val before = pager.scrollX
        // A down at x 300 followed by moves to 250, 150 and 50 pulls the content leftward. An
        // allowed drag therefore makes scrollX grow, and a blocked one leaves it unchanged.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300f))
        listOf(250f, 150f, 50f).forEach { pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, it)) }
        return pager.scrollX - before
    }

    @Test
    fun noScrollViewPagerSwipesOnlyWhenAllowedAndJumpsWithoutAnimation() {
        val pager = NoScrollViewPager(TestHost.app)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int) = View(container.context).also { container.addView(it) }
        }
        // The pager is made an activity's content view so that it gets a window and a real width
        // once the looper idles.
        TestHost.launch(QuestionsActivity::class.java).setContentView(pager)
        TestHost.idle()
        pager.setCurrentItem(1)
        assertTrue(pager.width > 0)
        // Right after setCurrentItem(1), scrollX already equals one full width, which shows the
        // jump was not animated.
        assertEquals(pager.width, pager.scrollX)
        // With scrolling off by default, the pager neither intercepts a down nor moves on a drag.
        // setScroll(true) lets the same drag scroll.
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300f)))
        assertEquals(0, drag(pager))
        pager.setScroll(true)
        assertTrue(drag(pager) > 0)
    }

    @Test
    fun galleryPagerWithScrollOffKeepsItsPageAndLeavesTouchesToItsChildren() {
        // TreatmentScreenTest sets this same first-time flag to true to get the page hint. Here it
        // is set to false before launch.
        SPUtils.set(TestHost.app, "SP_FIRST_TIME_START", false)
        val main = TestHost.launch(MainActivity::class.java)
        // single() also requires MainActivity to hold exactly one fragment.
        val pager = main.supportFragmentManager.fragments.single().requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager)
        pager.isScroll = false
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300f)))
        assertEquals(0, drag(pager))
        // The drag left the pager on 6000, the item it starts on.
        assertEquals(6000, pager.currentItem)
        pager.isScroll = true
        assertTrue(drag(pager) > 0)
    }

    @Test
    fun depthTransformerFadesShrinksAndHoldsTheIncomingPage() {
        // The page is 200 by 100, so translations can be checked against its 200 px width.
        val page = View(TestHost.app).apply { layout(0, 0, 200, 100) }
        val transformer = DepthPageTransformer()
        fun at(position: Float) = transformer.transformPage(page, position).let { listOf(page.alpha, page.translationX, page.scaleX) }
        // Worked values: below -1 the page is hidden (alpha 0). From -1 to 0 it keeps alpha 1, no
        // offset and scale 1. At 0.5, alpha is 1 - 0.5, translationX is 200 × -0.5 = -100, and
        // scale shrinks to 0.875. Past 1 the page is hidden again.
        assertEquals(listOf(0f, 0f, 1f), at(-2f))
        assertEquals(listOf(1f, 0f, 1f), at(-0.5f))
        assertEquals(listOf(0.5f, -100f, 0.875f), at(0.5f))
        assertEquals(0f, at(1.5f)[0])
    }

    @Test
    fun myLayoutManagerLaysOneRowWithGapsAndClampsScrolling() {
        val list = RecyclerView(TestHost.app)
        list.layoutManager = MyLayoutManager(TestHost.app, RecyclerView.HORIZONTAL, false)
        var count = 6
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(200, 100) }) {}
        }
        // rows() lays the list out at 480 by 2000, and each item is 200 by 100.
        TestHost.rows(list)
        fun item(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The first item sits 48 px from the left edge and is centred vertically: (2000 - 100) / 2
        // = 950.
        assertEquals(listOf(48, 950), listOf(item(0).left, item(0).top))
        // Scrolling far past either end is clamped. The last item's right edge stops 48 px short
        // of the 480 px width, and the first item's left edge comes back to 48.
        list.scrollBy(10_000, 0)
        assertEquals(480 - 48, item(5).right)
        list.scrollBy(-10_000, 0)
        assertEquals(48, item(0).left)
        // With one item there is nothing to scroll, so a 100 px scroll leaves it at 48.
        count = 1
        list.adapter!!.notifyDataSetChanged()
        TestHost.rows(list)
        list.scrollBy(100, 0)
        assertEquals(48, item(0).left)
    }

    @Test
    fun observerManagerTellsEachRegistrationUntilDeleted() {
        val calls = mutableListOf<String>()
        val observer = object : Observer {
            override fun connected(bleDevice: BleDevice?) { calls += "c" }
            override fun disConnected(bleDevice: BleDevice?) { calls += "d" }
        }
        val manager = ObserverManager.getInstance()
        // The same observer is registered twice, so it is told twice. Each deleteObserver removes
        // one registration: one disconnect arrives after the first delete and none after the
        // second.
        manager.addObserver(observer)
        manager.addObserver(observer)
        manager.notifyObserverDeviceConnected(null)
        manager.deleteObserver(observer)
        manager.notifyObserverDeviceDisconnected(null)
        manager.deleteObserver(observer)
        manager.notifyObserverDeviceDisconnected(null)
        assertEquals(listOf("c", "c", "d"), calls)
    }

    @Test
    fun historyStoreAssignsIdsAndFindsByTimeAndRange() {
        val box = HCApp.boxStore.boxFor(HistoryBean::class.java)
        // The arguments are, in order: id 0 (so the box assigns one), type, duration in seconds,
        // intensity and time. TreatmentScreenTest reads type, duration, intensity and time back
        // from records built this way.
        val bean = HistoryBean(0, 1, 600, 2, 5000L)
        val id = box.put(bean)
        assertEquals(id, bean.sqlId)
        bean.intensity = 9
        // Putting the same bean again, now holding its assigned sqlId, updates that record rather
        // than adding one, so three puts leave two records.
        box.put(bean)
        box.put(HistoryBean(0, 3, 300, 1, 9000L))
        assertEquals(2, box.count())
        assertEquals(bean, box.get(id))
        assertEquals(9, box.query().equal(HistoryBean_.time, 5000L).build().findFirst()!!.intensity)
        // between includes its upper bound: the record at 9000 is found, and the one at 5000 is
        // not.
        assertEquals(listOf(3), box.query().between(HistoryBean_.time, 6000L, 9000L).build().find().map { it.type })
    }

    @Test
    fun testKtMainPrintsOneLine() {
        val out = ByteArrayOutputStream()
        val saved = System.out
        System.setOut(PrintStream(out))
        // The finally block restores System.out even if main throws, so later output is printed
        // normally.
        try { main(arrayOf()) } finally { System.setOut(saved) }
        assertEquals("s: Hellp\n", out.toString())
    }
}
