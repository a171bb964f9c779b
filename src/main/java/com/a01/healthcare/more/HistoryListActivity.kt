/*
 * Lists the records of a single day named by the date extra, a string in the unpadded yyyy-M-d
 * form. The string is parsed to midnight of that day in the default time zone, and the title shows
 * it zero-padded. An ObjectBox query on HistoryBean_.time fetches records from that instant to
 * 86,400,000 ms later. Tapping a row starts HistoryDetailActivity for request code 1 with the
 * row's sqlId, and a RESULT_OK reply is forwarded up with the same id before this screen finishes.
 */
package com.a01.healthcare.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.HCApp
import com.a01.healthcare.R
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.bean.HistoryBean_
import com.a01.healthcare.utils.Constants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvishew.xlog.XLog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_history_list.*
import java.text.SimpleDateFormat

class HistoryListActivity : BaseActivity() {

    /**
     * Three patterns: HH:mm for each row's time, yyyy-M-d to read the extra, and yyyy-MM-dd for
     * the title.
     */
    private val formatter = SimpleDateFormat("HH:mm")
    private val dateFormat = SimpleDateFormat("yyyy-M-d")
    private val titleFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_list)
        topbar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val box = HCApp.boxStore.boxFor(HistoryBean::class.java)
        val data = intent.getStringExtra("date")
        XLog.e("data :$data")
        val date = dateFormat.parse(data)
        topbar.setTitle(titleFormat.format(date))
        val timeStart = date.time
        // records of the picked day
        val query = box.query()
            .between(HistoryBean_.time, timeStart, timeStart + 24 * 60 * 60 * 1000L).build()
        // find runs the query once, and the resulting list is handed to the adapter as its whole
        // data set.
        val list = query.find()
        val adapter=MyAdapter()
        rcv.layoutManager=LinearLayoutManager(this)
        rcv.adapter=adapter
        adapter.setNewData(list)
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent=Intent(this@HistoryListActivity,HistoryDetailActivity::class.java)
            // Here adapter is the click lambda's own parameter, so data[position] is the tapped
            // bean.
            intent.putExtra("id",(adapter.data[position] as HistoryBean).sqlId)
            startActivityForResult(intent,1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==1 && resultCode == Activity.RESULT_OK && data!=null )
        {
            val id=data.getLongExtra("id",0L)
            val backData=Intent()
            backData.putExtra("id",id)
            setResult(Activity.RESULT_OK,backData)
            finish()
        }
    }


    inner class MyAdapter:BaseQuickAdapter<HistoryBean, BaseViewHolder>(R.layout.item_history){
        override fun convert(helper: BaseViewHolder, item: HistoryBean){
            with(helper)
            {
                setText(R.id.textTime,formatter.format(item.time))
                // Shows the mode entry's str, the same value HistoryDetailActivity resolves
                // through getString.
                setText(R.id.textMode,Constants.modes[item.type].str)
            }
        }
    }
}
