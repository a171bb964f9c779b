/*
 * Shows the text as a short toast using the given context.
 */
package com.a01.healthcare.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
	fun showToast(context: Context?, text: String) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
	}
}
