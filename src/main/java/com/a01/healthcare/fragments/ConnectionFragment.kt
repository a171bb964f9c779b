/*
 * Lists nearby BLE devices whose names start with either of two prefixes, together with the
 * devices already connected, and lets the user connect, disconnect and go on to area selection. A
 * scan fills MyAdapter. It starts in onViewCreated(), and again each time the text view is tapped.
 * Tapping a row either posts a connect event through EventBus or disconnects the device directly,
 * and ObserverManager reports the outcome through connected() and disConnected() from onCreate()
 * until onDestroy(). Those callbacks share the adapter and the loading dialog with the click
 * handlers, and going forward always needs at least one connected device, optionally carrying a
 * history id.
 */
package com.a01.healthcare.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator
import com.a01.healthcare.MessageEvent
import com.a01.healthcare.R
import com.a01.healthcare.ble.Observer
import com.a01.healthcare.ble.ObserverManager
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.FontUtil
import com.a01.healthcare.utils.SPUtils
import com.a01.healthcare.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_connection.view.*
import org.greenrobot.eventbus.EventBus

class ConnectionFragment : Fragment(), Observer {

    /**
     * Assigned in onViewCreated() before the first scan. It is then used by the scan callbacks,
     * the item click handler and the observer callbacks.
     */
    lateinit var adapter: MyAdapter
    /**
     * Stays null until the first connect attempt. connected() and disConnected() dismiss it
     * whether or not it is showing.
     */
    private var dialog: QMUITipDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connection, container, false)
    }

    /**
     * Handles only the HelperCenter result started with request code 1. On RESULT_OK the long
     * extra "id" (0 when missing) is passed on to area selection as historyId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val historyId = data!!.getLongExtra("id", 0);
            NavHostFragment.findNavController(this).navigate(R.id.action_connectionFragment_to_areaSelectFragment, Bundle().also {
                it.putLong("historyId", historyId)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The topbar title and font are set each time the view is created.
        requireView().topbar
            .setTitle(getString(R.string.xuanzeshebei))
            .setTypeface(FontUtil.getFont(context!!))
        requireView().topbar.addLeftBackImageButton().setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        requireView().topbar.addRightImageButton(
            R.drawable.ic_more_horiz_grey_600_24dp,
            R.id.right
        ).setOnClickListener {
            // Request code 1 is the one onActivityResult() checks for.
            startActivityForResult(Intent(context,HelperCenter::class.java),1)
        }
        // Leaving for area selection needs at least one connected device, otherwise a toast is
        // shown. Any scan still running is cancelled before navigating.
        requireView().btnDone.setOnClickListener {
            if (BleManager.getInstance().allConnectedDevice.isNotEmpty()) {
                if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan()
                }
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_connectionFragment_to_areaSelectFragment)
            } else {
                ToastUtil.showToast(context, getString(R.string.qinglianjie))
            }
        }

        // Must exist before scan(), because scan() immediately replaces the adapter's data with
        // the connected devices.
        adapter = MyAdapter()

        requireView().rcv.layoutManager = LinearLayoutManager(context)
        requireView().rcv.adapter = adapter
        scan()
        // Rescan trigger. onScanStarted() disables it and setScanEnd() enables it again, so it
        // cannot be tapped while a scan is running.
        requireView().text.setOnClickListener {
            scan()
        }

        // Each tap branches on the tapped device's current connection state: a connected device
        // offers a disconnect, an unconnected one starts a connect attempt.
        adapter.setOnItemClickListener { _, _, position ->
            val bleDevice = adapter.data[position]
            if (BleManager.getInstance().isConnected(bleDevice)) {
                QMUIDialog.MessageDialogBuilder(context)
                    .setMessage(getString(R.string.shifouduankai))
                    .addAction(getString(R.string.cancel)) { dialog, index ->
                        dialog.dismiss()
                    }
                    .addAction(
                        getString(R.string.disconnect)
                    ) { dialog, index ->
                        dialog.dismiss()
                        // The row is removed right away instead of waiting for disConnected(), unless
                        // the pod already dropped and took its row; the MAC is also dropped from
                        // SP_AUTO_CONNECT so the stored list matches the disconnect.
                        adapter.remove(bleDevice)
                        BleManager.getInstance().disconnect(bleDevice)

                        // Rebuilds the comma-separated MAC list without this device. For example,
                        // "AA,BB,CC" with BB removed becomes "AA,CC". A stored "" splits to [""],
                        // the filter empties it, and "" is written back.
                        var joined = ""
                        val saved = SPUtils.get(context, Constants.SP_AUTO_CONNECT, "") as String
                        val macList = saved.split(",").filter { it.isNotEmpty() }.toMutableList()
                        if (macList.contains(bleDevice.mac)) {
                            macList.remove(bleDevice.mac)
                        }
                        macList.forEachIndexed { index, s ->
                            if (index != macList.size - 1) {
                                joined += "${s},"
                            } else {
                                joined += s
                            }
                        }
                        SPUtils.set(context, Constants.SP_AUTO_CONNECT, joined)

                    }
                    .create()
                    .show()
            } else {
                // At most two devices may be connected. A third connect is refused with a dialog,
                // and no loading dialog or event follows.
                if (BleManager.getInstance().allConnectedDevice.size >= 2) {
                    QMUIDialog.MessageDialogBuilder(context)
                        .setMessage(getString(R.string.yilianliangtai))
                        .addAction(getString(R.string.queding)) { dialog, index ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                    return@setOnItemClickListener
                }

                // Built once and reused. It is not cancelable, so it stays up until connected(), or
                // disConnected() for a failed attempt, dismisses it.
                if (dialog == null) {
                    dialog = QMUITipDialog.Builder(context)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.zhengzailianjie))
                        .create();
                    dialog?.setCancelable(false);
                }
                dialog?.show();
                // The connection itself is requested through EventBus (code 1 plus MAC). The
                // result comes back through connected() or disConnected(), which close the loading
                // dialog.
                EventBus.getDefault().post(MessageEvent(Constants.event_Connect, bleDevice.mac))
            }
        }
        //如果传入了历史记录ID，直接跳转
        arguments?.apply {
            // A nonzero historyId argument is used once. It is reset to 0 in the same Bundle, so a
            // later onViewCreated() for this fragment does not navigate again.
            if (getLong("historyId") != 0L) {
                val historyId = getLong("historyId")
                putLong("historyId", 0L)
                // Same gate as the Done button: a connected device is required before navigating,
                // otherwise a toast is shown.
                if (BleManager.getInstance().allConnectedDevice.isNotEmpty()) {
                    if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                        BleManager.getInstance().cancelScan()
                    }
                    NavHostFragment.findNavController(this@ConnectionFragment)
                        .navigate(R.id.action_connectionFragment_to_areaSelectFragment,Bundle().also {
                            it.putLong("historyId",historyId)
                        })
                } else {
                    ToastUtil.showToast(context, getString(R.string.qinglianjie))
                }
            }
        }
    }



    /**
     * Inner so that convert() can use the fragment's getString() and resources.
     */
    inner class MyAdapter :
        BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.item_bluetooth_devices) {
        /**
         * Filters scan results only. Null or empty names and names without either prefix are
         * dropped. A device already listed (by BleDevice equality) is removed and appended again,
         * so repeated scan reports keep one row that moves to the end.
         */
        override fun addData(data: BleDevice) {
            val device = data.device
            val name = device.name
            if (name != null && name.isNotEmpty()) {
                if (!name.startsWith("SUNMAS")&&!name.startsWith("DomasG")) {
                    return
                }

                if (this.data.contains(data)) {
                    remove(data)
                }
                super.addData(data)
            }
        }

        /**
         * A leading prefix turns every occurrence of that prefix into "C Relief", so "DomasG-01"
         * is shown as "C Relief-01". A null or empty name is shown as "unknown device". The status
         * text and its colour are both read from the live isConnected() state each time a row is
         * bound.
         */
        override fun convert(helper: BaseViewHolder, item: BleDevice) {
            val deviceName =
                if (item.name.isNullOrEmpty()) "unknown device" else (
                        if (item.name.startsWith("DomasG")) item.name.replace(
                            "DomasG",
                            "C Relief"
                        ) else (
                                if (item.name.startsWith("SUNMAS")) item.name.replace(
                                    "SUNMAS",
                                    "C Relief"
                                ) else item.name
                                )
                        )
            helper
                .setText(
                    R.id.text_device_name,
                    deviceName
                )
                .setText(
                    R.id.text_device_mac,
                    item.mac
                )
                .setText(R.id.text_status, getString(if (BleManager.getInstance().isConnected(item)) R.string.yilianjie else R.string.weilianjie))
                .setTextColor(
                    R.id.text_status,
                    if (!BleManager.getInstance().isConnected(item))
                        ResourcesCompat.getColor(
                            resources,
                            R.color.qmui_config_color_gray_2,
                            null
                        ) else ResourcesCompat.getColor(
                        resources,
                        R.color.colorAccent,
                        null
                    )
                )
        }
    }

    /**
     * Any running scan is stopped first, so only one callback feeds the list. The list is then
     * reset to the connected devices, which go through replaceData() rather than the name filter
     * in addData(), and new scan results are appended after them.
     */
    private fun scan() {
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
        adapter.replaceData(BleManager.getInstance().allConnectedDevice)

        BleManager.getInstance().scan(object : BleScanCallback() {
            // The result list is ignored, since every device was already added as it arrived in
            // onScanning().
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                setScanEnd()
            }

            // The text stays disabled and the status reads scanning even when the start fails. The
            // spinning icon starts only on success.
            override fun onScanStarted(success: Boolean) {
                requireView().text.isEnabled = false
                requireView().textStatus.text = getString(R.string.scanning)
                if (success)
                    setScanning()
            }

            // Each reported device goes through MyAdapter.addData() and its name filter.
            override fun onScanning(bleDevice: BleDevice?) {
                bleDevice?.let {
                    adapter.addData(it)
                }
            }
        })
    }

    /**
     * The null check skips all UI work when the view is gone, for example when the user left
     * before the scan finished. The icon and text then reflect whether any device is connected at
     * scan end.
     */
    private fun setScanEnd() {
        if (view?.connectStatus != null) {
            requireView().connectStatus.setImageResource(
                if (BleManager.getInstance().allConnectedDevice.isEmpty())
                    R.mipmap.ic_not_connected
                else R.mipmap.ic_connected
            )
            requireView().textStatus.setText(
                getString(
                    if (BleManager.getInstance().allConnectedDevice.isEmpty())
                        R.string.weilianjie
                    else R.string.yilianjie
                )
            )
            // Stops the endless rotation from setScanning(). A zero-duration animation then snaps
            // the icon back to 0° instead of leaving it at whatever angle the spin reached.
            AdditiveAnimator.cancelAnimations(requireView().connectStatus)
            AdditiveAnimator
                .animate(requireView().connectStatus)
                .setDuration(0)
                .rotation(0.0f)
                .start()
            requireView().text.isEnabled = true
        }
    }


    private fun setScanning() {
        // Swapped back to a connected or not-connected icon by setScanEnd().
        requireView().connectStatus.setImageResource(R.mipmap.scanning)
        // Turns 360° every 1000 ms and never ends on its own; setScanEnd() cancels it.
        AdditiveAnimator
            .animate(requireView().connectStatus)
            .setDuration(1000)
            .rotationBy(360.0f)
            .setRepeatMode(ValueAnimator.RESTART)
            .setRepeatCount(ValueAnimator.INFINITE)
            .start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration follows the fragment's lifetime, not its view's. Callbacks can therefore
        // arrive while the view is destroyed, which is why connected() checks view first.
        ObserverManager.getInstance().addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the addObserver() in onCreate(), so ObserverManager keeps no reference after
        // destruction.
        ObserverManager.getInstance().deleteObserver(this)
    }

    /**
     * Also serves as the failure path of a connect attempt, which is why it dismisses the loading
     * dialog. Removing the row is skipped when the device is not listed, such as after the
     * disconnect action already removed it.
     */
    override fun disConnected(bleDevice: BleDevice?) {
        dialog?.dismiss()
        if (adapter.data.contains(bleDevice)) {
            adapter.data.remove(bleDevice)
            adapter.notifyDataSetChanged()
        }

    }

    override fun connected(bleDevice: BleDevice?) {
        // Ends the loading state started by the item click, whichever device connected.
        dialog?.dismiss()
        // Rescans so the list is rebuilt with the new connection shown first and marked as
        // connected. Without a view (in the back stack) nothing is rescanned: onViewCreated()
        // scans again on return.
        if (view != null) scan()
    }
}
