/*
 * Safety-precautions screen that shows a fixed list of warning sentences in a RecyclerView, one
 * item_warn row per string, in the order written. The title is a literal rather than a resource.
 * The buy button hands a web address to whatever app handles ACTION_VIEW.
 */
package com.a01.healthcare.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.R
import com.a01.healthcare.utils.FontUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_warn.*

class WarnActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warn)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbar.setTitle("Safety Precautions").setTypeface(FontUtil.getFont(this))
        topbar.addLeftBackImageButton().setOnClickListener{onBackPressed()}
        rcv.layoutManager=LinearLayoutManager(this)
        // The first string reads as a heading for the rest, but the adapter treats it like any
        // other row.
        val adapter=MyAdapter(mutableListOf("C RELIEF WAVE USES T.E.N.S / E.M.S TECHNOLOGY, DO NOT USE:",
                "If you epileptic, if you have cancer, a pacemaker, implanted defibrillator or other implanted metallic or electronic device. ",
                "Over the eyes due to the risk of increasing intraocular pressure, Transcerebrally.",
                "On your abdomen if you have an abdominal or inguinal hernia. ",
                "On your legs if you suffer from serious artery circulation disorders. ",
                "On broken skin areas or wounds.",
                "Across the chest / Directly over the spinal column.",
                "C RELIEF Wave should not be applied over the carotid sinus nerves or on the front of the neck and mouth.",
                "C RELIEF Wave should not be applied transracially in heart may cause cardiac arrhythmias.",
        "If the C RELIEF WAVE pod disconnected from your device and still working, please turn it off manually."))
        rcv.adapter=adapter
        btnBuy.setOnClickListener {
            // ACTION_VIEW with a web Uri leaves the choice of app to the system, usually a
            // browser.
            val intent=Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"))
            startActivity(intent)
        }

    }

    // convert sets the whole string as the row's R.id.text; rows have no click listener.
    inner class MyAdapter(data:MutableList<String>) :BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_warn,data){
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text,item)
        }

    }
}
