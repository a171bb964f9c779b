/*
 * Calendar screen that marks each day having stored history records and lets the user open one of
 * those days. onCreate reads every HistoryBean from the ObjectBox store and buckets them by an
 * unpadded year-month-day string. The bucket keys drive both the decoration dots and which picked
 * dates react. Picking a marked day starts HistoryListActivity for request code 1 with that
 * string, and a RESULT_OK reply carrying an id is passed up as this activity's own result before
 * it finishes.
 */
package com.a01.healthcare.more

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import cn.aigestudio.datepicker.bizs.calendars.DPCManager
import cn.aigestudio.datepicker.bizs.decors.DPDecor
import cn.aigestudio.datepicker.cons.DPMode
import cn.aigestudio.datepicker.views.DatePicker
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.HCApp
import com.a01.healthcare.R
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.utils.FontUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_history.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap

class HistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbar.setTitle(getString(R.string.history)).setTypeface(FontUtil.getFont(this))
        topbar.addLeftBackImageButton().setOnClickListener{onBackPressed()}
        // The pattern has no zero padding, so month 3 day 5 ends in "-3-5"; HistoryListActivity
        // parses the extra back with the same pattern.
        val formatter=SimpleDateFormat("yyyy-M-d")
        val historyBox=HCApp.boxStore.boxFor(HistoryBean::class.java)
        val all=historyBox.all
        // LinkedHashMap keeps the days in the order their first record appears in the box.
        val map= LinkedHashMap<String,MutableList<HistoryBean>>()
        for (item in all)
        {
            val date=formatter.format(item.time)
            if (map.containsKey(date))
            {
                map[date]!!.add(item)
            }
            else
            {
                val list= mutableListOf<HistoryBean>()
                list.add(item)
                map[date]=list
            }
        }
        val keys= mutableListOf<String>()
        for (item in map.entries)
        {
            keys.add(item.key)
        }
        val today=Calendar.getInstance()
        // Calendar.MONTH counts from 0, so one is added to get months 1 to 12.
        datePicker.setDate(today[Calendar.YEAR],today[Calendar.MONTH]+1)
        datePicker.setFestivalDisplay(false)
        datePicker.setTodayDisplay(false)
        datePicker.setHolidayDisplay(false)
        datePicker.setDeferredDisplay(false)
        datePicker.setMode(DPMode.SINGLE)

        if (keys.isNotEmpty())
            DPCManager.getInstance().setDecorBG(keys)
        datePicker.setDPDecor(object : DPDecor(){
            override fun drawDecorBG(canvas: Canvas, rect: Rect, paint: Paint) {
                paint.color= ResourcesCompat.getColor(resources,R.color.colorAccent,null)
                // The dot sits below the cell centre by a third of the cell width, with a radius
                // of a sixteenth of it; a 48 px cell gives a dot 16 px below centre with radius 3.
                val top=rect.centerY()+rect.width()/3
                canvas.drawCircle(rect.centerX().toFloat(),top.toFloat(),rect.width()/16f,paint)
            }
        })
        datePicker.setOnDatePickedListener(object : DatePicker.OnDatePickedListener{
            override fun onDatePicked(date: String?) {
                // Only exact string matches against the stored keys open the list, so picking a
                // day without records does nothing.
                if (keys.contains(date))
                {
                    val intent=Intent(this@HistoryActivity,HistoryListActivity::class.java)
                    intent.putExtra("date",date)
                    startActivityForResult(intent,1)
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1&&data!=null)
        {
            val id=data.getLongExtra("id",0L)
            val backData=Intent()
            backData.putExtra("id",id)
            setResult(Activity.RESULT_OK,backData)
            finish()
        }
    }
}
