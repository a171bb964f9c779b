/*
 * Shows a static screen whose content comes entirely from the activity_questions layout; the code
 * only sets the top bar title in the app font, adds a back button calling onBackPressed and lights
 * the status bar.
 */
package com.a01.healthcare.more

import android.os.Bundle
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.R
import com.a01.healthcare.utils.FontUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_questions.*

class QuestionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbar.setTitle(getString(R.string.changjianwenti))
                .setTypeface(FontUtil.getFont(this))
        topbar.addLeftBackImageButton().setOnClickListener{onBackPressed()}
    }
}
