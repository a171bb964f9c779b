/*
 * Shows a list of body areas from Constants.areas under a top bar and moves on to startFragment2
 * from three places: a tap on any row, an OK result from HelperCenter (request code 1) carrying an
 * "id", and a nonzero "historyId" argument found when the view is created. The last two pass the
 * id on as "historyId". Row taps and the argument path first need a connected BLE device and stop
 * a running scan; without a device they show a toast instead. The HelperCenter result navigates at
 * once, with no device check.
 */
package com.a01.healthcare.fragments

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.a01.healthcare.R
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.FontUtil
import com.a01.healthcare.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleScanState
import com.elvishew.xlog.XLog
import com.qmuiteam.qmui.widget.QMUITopBar

class AreaSelectFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(lis: OptsListener) = AreaSelectFragment()
    }

    private var currentArea = 0

    /**
     * Row model. res is the drawable shown in img. name is a string resource id, because setText
     * with an Int looks up a string resource. Both default to 0.
     */
    data class AreaBean(
        @DrawableRes
        val res: Int = 0,
        val name: Int =0
    )

    class MyAdapter : BaseQuickAdapter<AreaBean, BaseViewHolder>(R.layout.item_area) {
        override fun convert(helper: BaseViewHolder, item: AreaBean) {
            // Binds one row; BaseQuickAdapter calls this for each AreaBean added through addData.
            helper.setImageResource(R.id.img, item.res)
                .setText(R.id.text, item.name)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_area_select, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the HelperCenter launch below. An OK result must carry an Intent,
        // since data!! throws on null. A missing "id" extra reads as 0 and is still forwarded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val id = data!!.getLongExtra("id", 0)
            val controller = NavHostFragment.findNavController(this@AreaSelectFragment)
            val bundle = Bundle().apply {
                putLong("historyId", id)
            }
            controller.navigate(R.id.action_areaSelectFragment_to_startFragment2, bundle)
        }
    }


    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView()
            .findViewById<QMUITopBar>(R.id.topbar)
            .setTitle(getString(R.string.xuanzebuwei))
            .setTypeface(FontUtil.getFont(context!!))
        requireView()
            .findViewById<QMUITopBar>(R.id.topbar)
            .addLeftBackImageButton()
            .setOnClickListener {
                // Pops this destination off the navigation back stack.
                Navigation.findNavController(it).navigateUp()
            }
        requireView()
            .findViewById<QMUITopBar>(R.id.topbar)
            .addRightImageButton(R.drawable.ic_more_horiz_grey_600_24dp, R.id.right)
            .setOnClickListener {
                startActivityForResult(Intent(context, HelperCenter::class.java), 1)
            }
        val adapter = MyAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }.also {
            // The tapped row is ignored, so every row leads to the same destination, with no
            // bundle.
            adapter.setOnItemClickListener { _, _, _ ->
                BleManager.getInstance().allConnectedDevice.apply {
                    if (isNotEmpty()) {
                        // Stops any scan still running before leaving this screen.
                        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                            BleManager.getInstance().cancelScan()
                        }
                        NavHostFragment.findNavController(this@AreaSelectFragment)
                            .navigate(R.id.action_areaSelectFragment_to_startFragment2)
                    } else {
                        ToastUtil.showToast(context,getString(R.string.qinglianjie))
                    }
                }
            }
            adapter.addData(Constants.areas)
            val bundle = arguments
            if (bundle != null) {
                val id = bundle.getLong("historyId")
                XLog.e("id in areaSelect "+id)
                if (id != 0L) {
                    // The key is zeroed in the same arguments Bundle, so a later onViewCreated,
                    // for example after coming back to this screen, reads 0 and skips this block.
                    // The key is cleared before the device check, so without a connected device
                    // the id is dropped after the toast. With historyId 42, the argument becomes 0
                    // and 42 is passed on to startFragment2.
                    bundle.putLong("historyId", 0)
                    val allConnectedDevice = BleManager.getInstance().allConnectedDevice
                    if (allConnectedDevice.isNotEmpty()) {
                        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                            BleManager.getInstance().cancelScan()
                        }
                        Navigation.findNavController(view)
                            .navigate(
                                R.id.action_areaSelectFragment_to_startFragment2,
                                Bundle().apply {
                                    putLong("historyId", id)
                                })
                    } else {
                        ToastUtil.showToast(context,getString(R.string.qinglianjie))
                    }
                }
            }

        }

    }
}
