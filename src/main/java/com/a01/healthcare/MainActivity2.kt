/*
 * Hosts the navigation screens and keeps saved Bluetooth pods connected. In onCreate it registers
 * on EventBus, checks the coarse-location permission through the generated dispatcher, then
 * switches Bluetooth on if needed and reconnects every MAC stored under SP_AUTO_CONNECT. The
 * stored value is a comma-separated MAC list. A connect requested through an event adds its
 * address to that list on success, and all connection changes are passed to ObserverManager. It
 * also installs the date-picker theme.
 */
package com.a01.healthcare

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.Navigation

import cn.aigestudio.datepicker.bizs.themes.DPTManager
import cn.aigestudio.datepicker.bizs.themes.DPTheme

import com.a01.healthcare.ble.ObserverManager
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.SPUtils
import com.a01.healthcare.utils.ToastUtil
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.elvishew.xlog.XLog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MainActivity2 : AppCompatActivity() {

    /**
     * Loading tip shown while Bluetooth is being switched on, and dismissed by the poll once it
     * reports enabled.
     */
    private var dialog: QMUITipDialog? = null

    /**
     * The Bluetooth polling subscription, disposed from inside its own callback once Bluetooth is
     * on, or in onDestroy.
     */
    private var subscribe: Disposable? = null

    /**
     * Delivered on the main thread. Only event_Connect is handled, and its msg is taken as the MAC
     * address to connect; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventId) {
            Constants.event_Connect -> {
                connectDevice(event.msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // Paired with the unregister in onDestroy; without it, connect events posted elsewhere
        // never reach connectDevice.
        EventBus.getDefault().register(this)

        // Runs checkBluetooth at once if the permission is already held, otherwise requests it and
        // continues from onRequestPermissionsResult.
        checkBluetoothWithPermissionCheck()
        initCalendar()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hand the result over to the permission dispatcher
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // A poll still waiting for Bluetooth stops with the activity.
        subscribe?.dispose()
    }

    /**
     * Up navigation goes to the navigation controller hosted in R.id.frame.
     */
    override fun onSupportNavigateUp(): Boolean {
        val controller = Navigation.findNavController(this, R.id.frame)
        return controller.navigateUp()
    }

    /**
     * When Bluetooth is off, it asks for it to be enabled and blocks the screen with a
     * non-cancelable dialog while a poll checks the state. The first check comes 500 ms after
     * subscribing and then every 500 ms after that. If Bluetooth comes on at 1.2 s, the 1.5 s
     * check dismisses the dialog and starts autoConnect. The poll has no limit and runs until
     * Bluetooth is on or the activity is destroyed.
     */
    @SuppressLint("CheckResult")
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun checkBluetooth() {
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
            dialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.opening))
                .create()
            dialog?.setCancelable(false)
            dialog?.show()
            // Poll until Bluetooth is on, then connect to the saved devices
            subscribe = Flowable.interval(500, 500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Runs on the main thread because of observeOn, which the dialog dismissal and
                    // the toasts in the callbacks rely on.
                    if (BleManager.getInstance().isBlueEnable) {
                        XLog.e("BLE OPEN")
                        dialog?.dismiss()
                        autoConnect()
                        // Ending the poll here makes autoConnect run only once per Bluetooth
                        // switch-on.
                        if (subscribe != null && !subscribe!!.isDisposed)
                            subscribe!!.dispose()
                    }
                }

        } else {
            // Bluetooth is already on, so saved devices are reconnected straight away.
            autoConnect()
        }
    }

    /**
     * Connects the single address from a connect event. Unlike autoConnect, it also shows a toast
     * on disconnect and adds the address to the saved list on success, so it is reconnected on the
     * next launch.
     */
    private fun connectDevice(macAddress: String) {
        BleManager.getInstance()
            .connect(macAddress, object : BleGattCallback() {

                override fun onStartConnect() {
                }

                override fun onConnectFail(data: BleDevice?, bleException: BleException?) {
                    // Observers hear that the pod is not connected, so a waiting screen stops
                    // waiting.
                    ObserverManager.getInstance()
                        .notifyObserverDeviceDisconnected(data)
                }

                override fun onConnectSuccess(
                    data: BleDevice?,
                    bluetoothGatt: BluetoothGatt?,
                    status: Int
                ) {
                    ToastUtil.showToast(this@MainActivity2, getString(R.string.zidonglianjiechenggong))
                    ObserverManager.getInstance()
                        .notifyObserverDeviceConnected(data)


                    // Remember the device for automatic reconnection
                    val saved =
                        (SPUtils.get(this@MainActivity2, Constants.SP_AUTO_CONNECT, "") as String).split(
                            ","
                        ).filter { it.isNotEmpty() }

                    // A stored value of "AA,BB" splits to [AA, BB]. Empty pieces are dropped, so
                    // an empty stored string gives an empty list and "AA,,BB" still gives two
                    // entries.
                    val macList = saved.toMutableList()

                    // An address is added only when it is not already listed, so connecting again
                    // to a known pod does not duplicate it.
                    if (!macList.contains(data?.mac)) {
                        macList.add(data!!.mac)
                    }

                    // A comma goes between items with none at the end, so [AA, BB, CC] becomes
                    // "AA,BB,CC" and a single item stays "AA". This is the format autoConnect
                    // splits.
                    var joined = ""
                    macList.forEachIndexed { index, item ->
                        if (index != macList.size - 1) {
                            joined += "$item,"
                        } else {
                            joined += item
                        }
                    }

                    SPUtils.set(this@MainActivity2, Constants.SP_AUTO_CONNECT, joined)
                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    // The toast names the macAddress this call was given, formatted into
                    // device__disconnect.
                    ToastUtil.showToast(
                        this@MainActivity2,
                        String.format(
                            getString(R.string.device__disconnect),
                            macAddress
                        )
                    )

                    ObserverManager.getInstance()
                        .notifyObserverDeviceDisconnected(device)
                }
            })
    }

    /**
     * Starts one connect for each non-empty stored address. These callbacks only show a toast on
     * success and forward connects and disconnects to observers. Failures are ignored, and the
     * stored list is left unchanged.
     */
    private fun autoConnect() {
        val needConnect =
            SPUtils.get(this, Constants.SP_AUTO_CONNECT, "") as String

        XLog.e("needConnect $needConnect")

        // An empty stored string means no saved devices, so no connection is attempted.
        if (needConnect.isNotEmpty()) {
            needConnect.split(",").forEach { addr ->
                if (addr.isNotEmpty()) {
                    BleManager.getInstance()
                        .connect(addr, object : BleGattCallback() {

                            override fun onStartConnect() {
                            }

                            override fun onConnectFail(data: BleDevice?, bleException: BleException?) {
                            }

                            override fun onConnectSuccess(
                                data: BleDevice?,
                                bluetoothGatt: BluetoothGatt?,
                                status: Int
                            ) {
                                ToastUtil.showToast(this@MainActivity2, getString(R.string.zidonglianjiechenggong))

                                ObserverManager.getInstance()
                                    .notifyObserverDeviceConnected(data)
                            }

                            override fun onDisConnected(
                                isActiveDisConnected: Boolean,
                                device: BleDevice?,
                                gatt: BluetoothGatt?,
                                status: Int
                            ) {
                                ObserverManager.getInstance()
                                        .notifyObserverDeviceDisconnected(device)
                            }
                        })
                }
            }
        }
    }

    /**
     * The location request was refused but can still be asked again. checkBluetooth does not run,
     * so no automatic connection happens in this session.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocationDenied() {
        ToastUtil.showToast(this, getString(R.string.huoququanxianshibai))
    }

    /**
     * The request was refused with "don't ask again", so later launches also end here until the
     * permission is granted in settings.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocationNAA() {
        ToastUtil.showToast(this, getString(R.string.huoququanxianshibai2))
    }

    /**
     * Installs the theme on the DPTManager singleton, so date pickers created later use it.
     * Backgrounds and the title bar use R.color.eee, today is gray, the selection circle is
     * colorAccentAlpha, and the remaining text is black.
     */
    private fun initCalendar() {
        val theme = object : DPTheme() {
            override fun colorBG() = ResourcesCompat.getColor(resources, R.color.eee, null)
            override fun colorF() = Color.BLACK
            override fun colorG() = Color.BLACK
            override fun colorHoliday() = Color.BLACK
            override fun colorTitle() = Color.BLACK
            override fun colorToday() = Color.GRAY
            override fun colorWeekend() = Color.BLACK
            override fun colorTitleBG() = ResourcesCompat.getColor(resources, R.color.eee, null)
            override fun colorBGCircle() = ResourcesCompat.getColor(resources, R.color.colorAccentAlpha, null)
        }
        DPTManager.getInstance().initCalendar(theme)
    }
}
