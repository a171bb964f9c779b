/*
 * Robolectric tests of MainActivity2's Bluetooth start-up. They cover auto-connecting the
 * comma-separated MACs saved under SP_AUTO_CONNECT, switching Bluetooth on behind a loading
 * dialog, and the location-permission request. They also cover the EventBus MessageEvent path that
 * connects a pod and reports connects and losses to ObserverManager observers. Each test sets the
 * saved value, the adapter state and the permission before launching, because the activity acts on
 * them at start.
 */
package com.a01.healthcare

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.res.ResourcesCompat
import cn.aigestudio.datepicker.bizs.themes.DPTManager
import com.a01.healthcare.ble.Observer
import com.a01.healthcare.ble.ObserverManager
import com.a01.healthcare.utils.SPUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BluetoothSetupTest {
    private val podA = "00:11:22:33:44:0A"
    private val podB = "00:11:22:33:44:0B"

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() = TestHost.stop()

    /**
     * The String default makes SPUtils.get use getString, so the cast to String holds.
     */
    private fun saved() = SPUtils.get(TestHost.app, "SP_AUTO_CONNECT", "") as String

    @Test
    fun grantedWithBluetoothOnConnectsEverySavedPodAndSetsTheCalendarTheme() {
        // The empty entry between the two MACs is skipped, and each of the two real pods gets
        // exactly one GATT connection.
        SPUtils.set(TestHost.app, "SP_AUTO_CONNECT", "$podA,,$podB")
        TestHost.grantLocation()
        TestHost.launch(MainActivity2::class.java)
        val a = TestHost.pod(podA, "SUNMAS01")
        val b = TestHost.pod(podB, "SUNMAS02")
        assertEquals(1, shadowOf(a).bluetoothGatts.size)
        assertEquals(1, shadowOf(b).bluetoothGatts.size)
        TestHost.answer(a)
        // Only the pod that answered counts as connected; pod b has a GATT but no answer yet.
        assertEquals(listOf(podA), BleManager.getInstance().allConnectedDevice.map { it.mac })
        val eee = ResourcesCompat.getColor(TestHost.app.resources, R.color.eee, null)
        assertEquals(eee, DPTManager.getInstance().theme().colorBG())
    }

    @Test
    fun bluetoothOffIsSwitchedOnBehindALoadingDialogThenSavedPodsConnect() {
        SPUtils.set(TestHost.app, "SP_AUTO_CONNECT", podA)
        // With the adapter off, the activity must enable it and hold back the connect. The 500 ms
        // advance lets it see the adapter on, close the non-cancelable dialog and then open the
        // GATT.
        shadowOf(TestHost.adapter).setEnabled(false)
        TestHost.grantLocation()
        TestHost.launch(MainActivity2::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(TestHost.adapter.isEnabled)
        assertTrue(shadowOf(TestHost.pod(podA, "SUNMAS01")).bluetoothGatts.isEmpty())
        TestHost.advance(500)
        assertFalse(dialog.isShowing)
        assertEquals(1, shadowOf(TestHost.pod(podA, "SUNMAS01")).bluetoothGatts.size)
    }

    @Test
    fun leavingWhileBluetoothIsSwitchedOnStopsThePolling() {
        SPUtils.set(TestHost.app, "SP_AUTO_CONNECT", podA)
        shadowOf(TestHost.adapter).setEnabled(false)
        TestHost.grantLocation()
        // The activity is destroyed before the 500 ms has passed, so no connection may start once
        // that time runs out.
        Robolectric.buildActivity(MainActivity2::class.java).setup().pause().stop().destroy()
        TestHost.advance(500)
        assertTrue(shadowOf(TestHost.pod(podA, "SUNMAS01")).bluetoothGatts.isEmpty())
    }

    @Test
    fun refusedLocationShowsWhyAndAGrantRunsTheCheck() {
        SPUtils.set(TestHost.app, "SP_AUTO_CONNECT", podA)
        val main = TestHost.launch(MainActivity2::class.java)
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)

        // Only coarse location is requested. A denial without a rationale and a denial with one
        // show different toasts, neither connects, and only a grant runs the saved-pod connect.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        assertEquals(main.getString(R.string.huoququanxianshibai2), TestHost.toast())

        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        assertEquals(main.getString(R.string.huoququanxianshibai), TestHost.toast())
        assertTrue(shadowOf(TestHost.pod(podA, "SUNMAS01")).bluetoothGatts.isEmpty())

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, shadowOf(TestHost.pod(podA, "SUNMAS01")).bluetoothGatts.size)
    }

    @Test
    fun connectEventConnectsTellsObserversSavesTheMacOnceAndReportsALostLink() {
        TestHost.grantLocation()
        val main = TestHost.launch(MainActivity2::class.java)
        val events = mutableListOf<String>()
        val observer = object : Observer {
            override fun connected(bleDevice: BleDevice?) { events += "connected ${bleDevice?.mac}" }
            override fun disConnected(bleDevice: BleDevice?) { events += "lost ${bleDevice?.mac}" }
        }
        ObserverManager.getInstance().addObserver(observer)
        try {
            val a = TestHost.pod(podA, "SUNMAS01")
            val b = TestHost.pod(podB, "SUNMAS02")
            // An event whose first value is 2 must not start a connection, while 1 connects the
            // MAC given.
            EventBus.getDefault().post(MessageEvent(2, podA))
            assertTrue(shadowOf(a).bluetoothGatts.isEmpty())

            EventBus.getDefault().post(MessageEvent(1, podA))
            TestHost.answer(a)
            assertEquals(main.getString(R.string.zidonglianjiechenggong), TestHost.toast())
            EventBus.getDefault().post(MessageEvent(1, podB))
            TestHost.answer(b)
            // Each newly connected MAC is appended to the saved list, in connection order.
            assertEquals("$podA,$podB", saved())
            TestHost.lose(a)
            assertEquals(main.getString(R.string.device__disconnect, podA), TestHost.toast())
            EventBus.getDefault().post(MessageEvent(1, podA))
            TestHost.answer(a)
            // Reconnecting a pod after it was lost leaves the saved list unchanged, so its MAC is
            // not stored a second time.
            assertEquals("$podA,$podB", saved())
            assertEquals(listOf("connected $podA", "connected $podB", "lost $podA", "connected $podA"), events)
        } finally {
            // The observer is removed even when an assertion fails, so it does not stay registered
            // with ObserverManager.
            ObserverManager.getInstance().deleteObserver(observer)
        }
    }
}
