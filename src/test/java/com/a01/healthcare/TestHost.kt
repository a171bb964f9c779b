/*
 * Supplies the shared host state for the Robolectric tests. start() swaps the Rx computation and
 * new-thread schedulers for one TestScheduler and collects Rx errors. stop() tears down every
 * activity launched through launch() and resets the plugins, so each test calls the pair around
 * its work. Time passes only through advance(), which moves that clock and drains the main looper.
 * Pods are devices made by pod(), seen by the app through advertise(), connected by answer() once
 * the app has opened a GATT, and dropped by lose().
 */
package com.a01.healthcare

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.a01.healthcare.utils.Constants
import com.qmuiteam.qmui.widget.QMUITopBar
import io.reactivex.android.plugins.RxAndroidPlugins
import org.greenrobot.eventbus.EventBus
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Plays the host for the tests: Rx timers on a test clock, Bluetooth on, and pods played by
 * Robolectric's Bluetooth shadows, which record what the app writes to fff5.
 */
object TestHost {
    /**
     * Replaced in every start(). Timers scheduled on it fire only when advance() moves it.
     */
    lateinit var clock: TestScheduler
    /**
     * Holds each controller launch() created, in launch order, so stop() can tear them down newest
     * first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Holds the strings the app wrote to a pod's write characteristic, keyed by device address, in
     * write order. start() clears it.
     */
    val written = mutableMapOf<String, MutableList<String>>()
    /** What Rx would have thrown at the app's thread, crashing it. */
    val rxErrors = mutableListOf<Throwable>()

    val app: HCApp get() = RuntimeEnvironment.getApplication() as HCApp
    val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    fun start() {
        clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setNewThreadSchedulerHandler { clock }
        written.clear()
        rxErrors.clear()
        // Errors Rx would otherwise rethrow are recorded here, so a test can assert that none
        // occurred.
        RxJavaPlugins.setErrorHandler { rxErrors += it }
        shadowOf(adapter).setEnabled(true)
    }

    fun stop() {
        // Activities go newest first. Each step runs in runCatching, so one activity failing to
        // pause, stop or destroy does not stop the others from being torn down.
        controllers.reversed().forEach {
            runCatching { it.pause() }
            runCatching { it.stop() }
            runCatching { it.destroy() }
        }
        controllers.clear()
        // Resetting here means no scheduler or error handler set by start() outlives the test.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // work the activity posted while starting.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        idle()
        return controller.get()
    }

    /** Starts the activity that [from] started last, the way the app starts it. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // The intent is consumed, so the same start is never followed twice. The check fails with
        // a message naming whatever was started instead.
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        // Relaunching with that intent passes its extras on to the new activity.
        return launch(type, intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun advance(millis: Long) {
        // Idling first lets pending main-thread work schedule its timers before the clock moves.
        // Idling afterwards runs the main-thread work those timers posted.
        idle()
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        idle()
    }

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun pod(mac: String, name: String?): BluetoothDevice =
        adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }

    /** The pod answers a scan. */
    fun advertise(device: BluetoothDevice) {
        // Iteration runs over a copy of the registered scan callbacks, so callbacks added or
        // removed during the calls do not change this round. Each is given RSSI -50 and an empty
        // scan record.
        shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, -50, ByteArray(0)) }
        idle()
    }

    /** The pod accepts the app's latest connection, offering fff0 / fff5. */
    fun answer(device: BluetoothDevice) {
        // Takes the GATT most recently opened for this device, so this must run after the app's
        // connect call.
        val gatt = shadowOf(device).bluetoothGatts.last()
        val service = BluetoothGattService(UUID.fromString(Constants.UUID_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // The pod offers UUID_SERVICE with a single characteristic, UUID_WRITE, writable without
        // response.
        service.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString(Constants.UUID_WRITE),
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadowOf(gatt).addDiscoverableService(service)
        val app = shadowOf(gatt).gattCallback
        // Wraps the app's callback. Connection and discovery events reach the app unchanged, while
        // writes are recorded in written and not passed on.
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(g, status, newState)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                written.getOrPut(device.address) { mutableListOf() } += String(c.value)
            }
        })
        // Reporting the connection hands control to the app's callback, and idle runs whatever it
        // posts.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
    }

    /** The pod drops the link. */
    fun lose(device: BluetoothDevice) {
        // The drop is reported with GATT_SUCCESS status and the disconnected state.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        idle()
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /**
     * Searches depth-first, root before children, and returns the first match or null.
     */
    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Taps the view showing [text] under [root]. */
    fun clickText(root: View, text: String) {
        // The search needs an exact text match. It then climbs to the nearest ancestor with a
        // click listener, since the text may sit inside a clickable row.
        var view = find(root) { it is TextView && it.text.toString() == text }!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    /** Lays the list out and returns its rows. */
    fun rows(list: RecyclerView): List<View> {
        // A detached list has no parent to size it, so it is measured and laid out at exactly 480
        // by 2000 px. Only the rows attached by that layout are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** MainActivity2 with location granted and the navigation's current screen. */
    fun home(): MainActivity2 {
        grantLocation()
        return launch(MainActivity2::class.java)
    }

    fun title(activity: Activity) = activity.findViewById<QMUITopBar>(R.id.topbar).title.toString()

    /** Hands [from]'s result back to the activity that started it for a result. */
    fun returnResult(from: Activity, to: Activity) {
        // Picks up the request [to] made with startActivityForResult and delivers [from]'s result
        // code and data to it.
        val request = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    fun nav(main: MainActivity2) = Navigation.findNavController(main, R.id.frame)

    /**
     * The fragment in R.id.frame hosts navigation, and its primary navigation fragment is the
     * current destination's screen. Throws if either is missing.
     */
    fun screen(main: MainActivity2): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.frame)!!.childFragmentManager.primaryNavigationFragment!!

    /** Connects a pod the way the app does, through the connect event. */
    fun connect(mac: String, name: String = "SUNMAS01"): BluetoothDevice {
        val device = pod(mac, name)
        // answer() needs the GATT the app opens in response to this event, so the app must have
        // started connecting by the time post returns.
        EventBus.getDefault().post(MessageEvent(1, mac))
        answer(device)
        return device
    }
}
