/*
 * Gives the screens' top bars one Typeface from the siyuan font resource via ResourcesCompat; the
 * result may be null.
 */
package com.a01.healthcare.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.a01.healthcare.R

object FontUtil{
	fun getFont(context: Context): Typeface? {
		return ResourcesCompat.getFont(context, R.font.siyuan)
	}
	
}
