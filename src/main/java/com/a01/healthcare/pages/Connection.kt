/*
 * One step in a chain of screens: SelectArea opens this one, and its done button opens Start. The
 * top bar is looked up again for each setup call. Its back button calls onBackPressed, and its
 * right button opens HelperCenter with no extras.
 */
package com.a01.healthcare.pages

import android.content.Intent
import android.os.Bundle
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.R
import com.a01.healthcare.custom.MyTextView
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.FontUtil
import com.qmuiteam.qmui.widget.QMUITopBar

class Connection : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_connection)
		findViewById<QMUITopBar>(R.id.topbar).setTitle("选择设备").setTypeface(FontUtil.getFont(this))
		findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
			onBackPressed()
		}
		findViewById<QMUITopBar>(R.id.topbar)
				.addRightImageButton(R.drawable.ic_more_horiz_grey_600_24dp, R.id.right).setOnClickListener {
					startActivity(Intent(this, HelperCenter::class.java))
				}
		
		// This activity is never finished, so after Start is pushed on top, back returns here.
		findViewById<MyTextView>(R.id.btnDone).setOnClickListener {
			val intent = Intent(this, Start::class.java)
			startActivity(intent)
		}
	}
}
