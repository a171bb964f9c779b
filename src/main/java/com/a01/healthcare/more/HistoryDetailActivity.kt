/*
 * Detail screen for one HistoryBean, loaded from the box by the id extra (0L when absent), showing
 * its time, mode, duration and intensity. The done button returns that id with RESULT_OK only
 * while BleManager reports at least one connected device. Otherwise it shows a toast and the
 * screen stays open.
 */
package com.a01.healthcare.more

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.HCApp
import com.a01.healthcare.R
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.ToastUtil
import com.clj.fastble.BleManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.layout_history_detail.*
import java.text.SimpleDateFormat

class HistoryDetailActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_history_detail)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topbar.setTitle(getString(R.string.jiluxiangqing))
        val box=HCApp.boxStore.boxFor(HistoryBean::class.java)
        val id=intent.getLongExtra("id",0L)
        val bean=box.get(id)
        val formatter=SimpleDateFormat("yyyy-MM-dd HH:mm")
        val time=formatter.format(bean.time)
        textTime.setText(time)
        // bean.type indexes Constants.modes directly, and the entry's str is used as a string
        // resource id.
        textMode.setText(getString(Constants.modes[bean.type].str))
        // Integer division, so a duration of 125 shows "2 Mins".
        textDuration.setText((bean.duration/60).toString()+" Mins")
        textIntensity.setText("Level ${bean.intensity}")
        btnDone.setOnClickListener {
            val list = BleManager.getInstance().allConnectedDevice
            if (list.isNotEmpty()){
                val backData=Intent()
                backData.putExtra("id",id)
                setResult( RESULT_OK,backData)
                finish()
            }
            else
            {
                ToastUtil.showToast(this,"no device connected")
            }
        }
    }
}
