/*
 * Last screen in the chain that runs from SelectArea through Connection. It sets up the top bar, a
 * blurred background picture, two vertical seek bars and four image buttons. Its help button
 * starts HelperCenter for a result, and that result comes back through onActivityResult. seekBar1
 * is held away from 0 by its listener.
 */
package com.a01.healthcare.pages

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import com.a01.healthcare.BaseActivity
import com.a01.healthcare.R
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.FontUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBar
import jp.wasabeef.glide.transformations.BlurTransformation

class Start : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_start)
		findViewById<QMUITopBar>(R.id.topbar).setTitle("模式设置").setTypeface(FontUtil.getFont(this))
		findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
			onBackPressed()
		}
		findViewById<QMUITopBar>(R.id.topbar)
				.addRightImageButton(R.drawable.ic_more_horiz_grey_600_24dp, R.id.right).setOnClickListener {
					// Unlike the other screens, this one passes an int extra "type" of 2 and uses
					// request code 1, so the reply is routed to onActivityResult below.
					val intent = Intent(this, HelperCenter::class.java)
					intent.putExtra("type", 2)
					startActivityForResult(intent, 1)
				}
		
		// Glide loads treat1 asynchronously, blurs it with a BlurTransformation at its default
		// settings, and puts the result into the bg ImageView. treat1 is also the first entry of
		// Constants.scenesPics.
		Glide.with(this).load(R.mipmap.treat1).apply(RequestOptions.bitmapTransform(BlurTransformation())).into(findViewById<ImageView>(R.id.bg))
		
		// The listener does not check fromUser, so a 0 is lifted to 1 whether it comes from a drag
		// or from code.
		findViewById<VerticalSeekBar>(R.id.seekBar1).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onStartTrackingTouch(p0: SeekBar?) {
			
			}
			
			override fun onStopTrackingTouch(p0: SeekBar?) {
			
			}
			
			// Setting progress to 1 calls this listener again with progress 1, which changes
			// nothing, so the reset cannot loop.
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Keep the intensity from dropping to zero
				if (progress == 0) findViewById<VerticalSeekBar>(R.id.seekBar1).progress = 1
			}
			
		})
		
		
		findViewById<QMUIAlphaImageButton>(R.id.btnRightUp).setOnClickListener {  }
		
		
		findViewById<QMUIAlphaImageButton>(R.id.btnRightDown).setOnClickListener {  }
		
		findViewById<VerticalSeekBar>(R.id.seekBar0).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onStartTrackingTouch(p0: SeekBar?) {
			
			}
			
			override fun onStopTrackingTouch(p0: SeekBar?) {
			
			}
			
			override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
			}
			
		})
		
		
		findViewById<QMUIAlphaImageButton>(R.id.btnLeftUp).setOnClickListener {  }
		
		
		findViewById<QMUIAlphaImageButton>(R.id.btnLeftDown).setOnClickListener {  }
		
	}
	
	/**
	 * Results with request code 1 from the help button arrive here and are passed only to the
	 * superclass.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
	
	}
}
