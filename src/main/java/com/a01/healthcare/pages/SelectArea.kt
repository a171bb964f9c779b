/*
 * First of three linked screens: the connect button opens Connection, which leads on to Start. The
 * top-bar title comes from a string resource and uses the app font from FontUtil. The back button
 * calls onBackPressed, and the right button opens HelperCenter with no extras.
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

class SelectArea : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_select_area)
		findViewById<QMUITopBar>(R.id.topbar).setTitle(getString(R.string.xuanzebuwei))
				.setTypeface(FontUtil.getFont(this))
		findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
			onBackPressed()
		}
		findViewById<QMUITopBar>(R.id.topbar)
				.addRightImageButton(R.drawable.ic_more_horiz_grey_600_24dp, R.id.right).setOnClickListener {
					startActivity(Intent(this, HelperCenter::class.java))
				}
		// This activity stays on the back stack beneath Connection because it is not finished.
		findViewById<MyTextView>(R.id.btnConnect).setOnClickListener {
			val intent = Intent(this, Connection::class.java)
			startActivity(intent)
		}
	}
}
