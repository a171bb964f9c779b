/*
 * Robolectric tests of the device screen (connectionFragment) in MainActivity2. They cover the
 * scan list and its spinning status icon, connecting and disconnecting pods, the two-pod limit,
 * and keeping the SP_AUTO_CONNECT list in step. They also cover the Done and more buttons that
 * lead on to the area screen. open navigates from the home screen and idles the looper so the
 * fragment's view exists. names, icon and shows read the row labels, the status drawable and the
 * latest dialog's text that the assertions compare.
 */
package com.a01.healthcare

import android.app.Activity
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.SPUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleScanState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceScreenTest {
    private val podA = "00:11:22:33:44:0A"
    private val podB = "00:11:22:33:44:0B"
    private val podC = "00:11:22:33:44:0C"

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    private fun open(main: MainActivity2) = TestHost.nav(main).run {
        navigate(R.id.action_selectFragment_to_connectionFragment)
        TestHost.idle()
        TestHost.screen(main).requireView()
    }

    private fun names(view: android.view.View) =
        TestHost.rows(view.findViewById(R.id.rcv)).map { TestHost.text(it, R.id.text_device_name) }

    private fun icon(view: android.view.View) =
        shadowOf(view.findViewById<ImageView>(R.id.connectStatus).drawable).createdFromResId

    /**
     * Searches the latest dialog's whole view tree for a TextView with exactly this text, so it
     * checks whichever dialog opened last.
     */
    private fun shows(text: String) =
        TestHost.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text } != null

    @Test
    fun scanListsOnlyPodsOnceEachWithTheirLabelAndTheIconSpinsUntilTheScanEnds() {
        val main = TestHost.home()
        val view = open(main)
        // Opening the screen starts a scan at once: scanning icon and status, with the rescan text
        // disabled until the scan ends.
        assertEquals(R.mipmap.scanning, icon(view))
        assertEquals(main.getString(R.string.scanning), TestHost.text(view, R.id.textStatus))
        assertFalse(view.findViewById<TextView>(R.id.text).isEnabled)
        // After 250 ms of main-looper time the icon must have turned, so the spin advances with
        // looper time.
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNotEquals(0f, view.findViewById<ImageView>(R.id.connectStatus).rotation)

        // Of five advertisements only the two SUNMAS and DomasG pods give rows, the repeat adds
        // none, and each row shows its label rather than the advertised name.
        TestHost.advertise(TestHost.pod(podA, "SUNMAS01"))
        TestHost.advertise(TestHost.pod(podB, "DomasG02"))
        TestHost.advertise(TestHost.pod(podC, "Phone"))
        TestHost.advertise(TestHost.pod("00:11:22:33:44:0D", null))
        TestHost.advertise(TestHost.pod(podA, "SUNMAS01"))
        assertEquals(listOf("C Relief02", "C Relief01"), names(view))

        // After 10 s of looper time the scan has ended. The icon returns to not-connected with
        // zero rotation and the rescan text is enabled, and tapping that text starts a new scan.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(R.mipmap.ic_not_connected, icon(view))
        assertEquals(0f, view.findViewById<ImageView>(R.id.connectStatus).rotation)
        assertEquals(main.getString(R.string.weilianjie), TestHost.text(view, R.id.textStatus))
        assertTrue(view.findViewById<TextView>(R.id.text).isEnabled)

        view.findViewById<TextView>(R.id.text).performClick()
        assertEquals(R.mipmap.scanning, icon(view))
        assertTrue(shadowOf(TestHost.adapter).leScanCallbacks.isNotEmpty())
    }

    @Test
    fun tappingAPodConnectsItBehindADialogAndListsItFirstAsConnected() {
        val main = TestHost.home()
        val view = open(main)
        val a = TestHost.pod(podA, "SUNMAS01")
        TestHost.advertise(TestHost.pod(podB, "SUNMAS02"))
        TestHost.advertise(a)
        // Row 1 is pod a, the second one advertised. Once it answers, the dialog closes and a
        // moves to the top row with the connected status in the accent colour.
        TestHost.rows(view.findViewById(R.id.rcv))[1].performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        TestHost.answer(a)
        assertFalse(dialog.isShowing)
        val first = TestHost.rows(view.findViewById(R.id.rcv))[0]
        assertEquals(podA, TestHost.text(first, R.id.text_device_mac))
        assertEquals(main.getString(R.string.yilianjie), TestHost.text(first, R.id.text_status))
        assertEquals(ResourcesCompat.getColor(main.resources, R.color.colorAccent, null),
            first.findViewById<TextView>(R.id.text_status).currentTextColor)
        assertEquals(listOf(podA), BleManager.getInstance().allConnectedDevice.map { it.mac })
    }

    @Test
    fun aThirdPodIsRefusedAndDisconnectingDropsTheRowAndItsSavedMac() {
        val main = TestHost.home()
        TestHost.connect(podA)
        TestHost.connect(podB, "SUNMAS02")
        // The saved list also holds podC, which is not connected, so the later checks show that a
        // disconnect removes only the dropped MAC.
        SPUtils.set(main, "SP_AUTO_CONNECT", "$podA,$podB,$podC")
        val view = open(main)
        TestHost.advertise(TestHost.pod(podC, "SUNMAS03"))
        val list = view.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(listOf("C Relief01", "C Relief02", "C Relief03"), names(view))

        // With two pods already connected, tapping the third shows a refusal dialog and opens no
        // GATT.
        TestHost.rows(list)[2].performClick()
        assertTrue(shows(main.getString(R.string.yilianliangtai)))
        assertTrue(shadowOf(TestHost.pod(podC, "SUNMAS03")).bluetoothGatts.isEmpty())

        // Tapping a connected row asks for confirmation. Confirming disconnects the pod and
        // removes both its row and its saved MAC.
        TestHost.rows(list)[1].performClick()
        val ask = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(shows(main.getString(R.string.shifouduankai)))
        TestHost.clickText(ask, main.getString(R.string.disconnect))
        assertEquals(listOf("C Relief01", "C Relief03"), names(view))
        assertEquals(listOf(podA), BleManager.getInstance().allConnectedDevice.map { it.mac })
        assertEquals("$podA,$podC", SPUtils.get(main, "SP_AUTO_CONNECT", ""))

        TestHost.rows(list)[0].performClick()
        val again = ShadowDialog.getLatestDialog().window!!.decorView
        // Here the link is lost before the confirm is tapped, and disconnecting must still remove
        // the row and the saved MAC.
        TestHost.lose(TestHost.pod(podA, "SUNMAS01"))
        TestHost.clickText(again, main.getString(R.string.disconnect))
        assertEquals(listOf("C Relief03"), names(view))
        assertEquals(podC, SPUtils.get(main, "SP_AUTO_CONNECT", ""))
    }

    @Test
    fun aFailedConnectionClosesTheLoadingDialog() {
        val view = open(TestHost.home())
        val a = TestHost.pod(podA, "SUNMAS01")
        TestHost.advertise(a)
        TestHost.rows(view.findViewById(R.id.rcv))[0].performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A connection change with a non-zero status and the disconnected state must also close
        // the loading dialog.
        shadowOf(a).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        TestHost.idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPodThatConnectsWhileTheDeviceScreenIsInTheBackStackIsListedOnReturn() {
        SPUtils.set(TestHost.app, "SP_AUTO_CONNECT", "$podA,$podB")
        val main = TestHost.home()
        TestHost.answer(TestHost.pod(podA, "SUNMAS01"))
        // The home screen's btnLeft opens the device screen, and its btnDone opens the area screen
        // because podA is connected. podB then connects while the device screen is only in the
        // back stack.
        TestHost.screen(main).requireView().findViewById<android.view.View>(R.id.btnLeft).performClick()
        TestHost.idle()
        TestHost.screen(main).requireView().findViewById<android.view.View>(R.id.btnDone).performClick()
        TestHost.idle()
        TestHost.answer(TestHost.pod(podB, "SUNMAS02"))
        assertEquals(main.getString(R.string.zidonglianjiechenggong), TestHost.toast())
        assertEquals(R.id.areaSelectFragment, TestHost.nav(main).currentDestination?.id)
        assertEquals("$podA,$podB", SPUtils.get(main, "SP_AUTO_CONNECT", ""))

        // Going up rebuilds the device screen, which must list both MACs in saved order and mark
        // both as connected.
        TestHost.nav(main).navigateUp()
        TestHost.idle()
        val rows = TestHost.rows(TestHost.screen(main).requireView().findViewById(R.id.rcv))
        assertEquals(listOf(podA, podB), rows.map { TestHost.text(it, R.id.text_device_mac) })
        assertTrue(rows.all { TestHost.text(it, R.id.text_status) == main.getString(R.string.yilianjie) })
    }

    @Test
    fun leavingByTheBackArrowWhileScanningLetsTheScanEndWithoutTheView() {
        val main = TestHost.home()
        // The back arrow is found as the top bar's ImageButton other than the more button. Leaving
        // this way mid-scan must return to the home screen, and the scan still reaches idle after
        // 10 s.
        TestHost.screen(main).requireView().findViewById<android.view.View>(R.id.btnLeft).performClick()
        TestHost.idle()
        val bar = TestHost.screen(main).requireView().findViewById<android.view.View>(R.id.topbar)
        TestHost.find(bar) { it is android.widget.ImageButton && it.id != R.id.right }!!.performClick()
        TestHost.idle()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(R.id.selectFragment, TestHost.nav(main).currentDestination?.id)
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().scanSate)
    }

    @Test
    fun doneNeedsAConnectedPodAndMoreBringsARecordOnToTheAreaScreen() {
        val main = TestHost.home()
        val view = open(main)
        // Done with no pod connected only toasts and stays on the device screen.
        view.findViewById<android.view.View>(R.id.btnDone).performClick()
        assertEquals(main.getString(R.string.qinglianjie), TestHost.toast())
        assertEquals(R.id.connectionFragment, TestHost.nav(main).currentDestination?.id)

        // With a pod connected, the more button starts HelperCenter for a result, and the returned
        // extra id travels through the area screen to startFragment2 as historyId.
        TestHost.connect(podA)
        val id = HCApp.boxStore.boxFor(HistoryBean::class.java).put(HistoryBean(0, 1, 600, 3, 1000L))
        view.findViewById<android.view.View>(R.id.right).performClick()
        val help = shadowOf(main).nextStartedActivityForResult
        assertEquals(HelperCenter::class.java.name, help.intent.component?.className)
        shadowOf(main).receiveResult(help.intent, Activity.RESULT_OK, Intent().putExtra("id", id))
        TestHost.idle()
        // The area screen takes the record and, with a pod connected, goes on to the treatment.
        assertEquals(R.id.startFragment2, TestHost.nav(main).currentDestination?.id)
        assertEquals(id, TestHost.nav(main).getBackStackEntry(R.id.startFragment2).arguments?.getLong("historyId"))
    }
}
