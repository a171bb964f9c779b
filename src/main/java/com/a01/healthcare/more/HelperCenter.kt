/*
 * Help menu activity that lists three chevron rows in one QMUIGroupListView section: history, a
 * questions screen and a warnings screen. Only the history row is started for a result. When that
 * chain ends with RESULT_OK under request code 1, onActivityResult copies the returned record id
 * into a fresh Intent, sets it as this activity's own result and finishes, so the id reaches
 * whoever opened this screen. The other two rows use plain startActivity and return nothing.
 */
package com.a01.healthcare.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.R
import com.a01.healthcare.utils.FontUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import kotlinx.android.synthetic.main.activity_helper_center.*

class HelperCenter : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helper_center)
        topbar.setTitle(getString(R.string.helps)).setTypeface(FontUtil.getFont(this))
        topbar.addLeftBackImageButton()
            .setOnClickListener { onBackPressed() }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val itemHistory = qlv.createItemView(getString(R.string.history))
        itemHistory.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        val itemQuestions = qlv.createItemView(getString(R.string.changjianwenti))
        itemQuestions.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON

        val itemProhibitions = qlv.createItemView(getString(R.string.anquantixing))
        itemProhibitions.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON

        // The section gets no title and no title-sized gap, so the rows sit directly at the top of
        // qlv; addTo comes last because it attaches the section built by the chained calls.
        QMUIGroupListView.newSection(this)
            .setUseDefaultTitleIfNone(false)
            .setUseTitleViewForSectionSpace(false)
            .addItemView(itemHistory) {
                startActivityForResult(
                    Intent(this@HelperCenter, HistoryActivity::class.java),
                    1
                )
            }.addItemView(itemQuestions) {
                startActivity(Intent(this, QuestionsActivity::class.java))
            }.addItemView(itemProhibitions){
                startActivity(
                Intent(
                    this,
                    WarnActivity::class.java
                )
            )}
            .addTo(qlv)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data!=null)
        {
            // A missing id extra yields 0L, which is forwarded unchanged.
            val id=data.getLongExtra("id",0L)
            val backData=Intent()
            backData.putExtra("id",id)
            setResult(Activity.RESULT_OK,backData)
            finish()
        }
    }

}
