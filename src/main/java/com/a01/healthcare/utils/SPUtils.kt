package com.a01.healthcare.utils

import android.content.Context

/**
 * Values kept in the app's SharedPreferences, so they outlive a screen. get returns the stored
 * value with the type of the default, or the default when the key was never set.
 */
object SPUtils {
	private const val FILE_NAME = "healthcare"

	private fun prefs(context: Context?) =
		context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

	fun get(context: Context?, key: String, default: Any): Any {
		val sp = prefs(context)
		return when (default) {
			is String -> sp.getString(key, default) ?: default
			is Boolean -> sp.getBoolean(key, default)
			is Int -> sp.getInt(key, default)
			is Long -> sp.getLong(key, default)
			is Float -> sp.getFloat(key, default)
			else -> throw IllegalArgumentException("unsupported type ${default.javaClass}")
		}
	}

	fun set(context: Context?, key: String, value: Any) {
		val editor = prefs(context).edit()
		when (value) {
			is String -> editor.putString(key, value)
			is Boolean -> editor.putBoolean(key, value)
			is Int -> editor.putInt(key, value)
			is Long -> editor.putLong(key, value)
			is Float -> editor.putFloat(key, value)
			else -> throw IllegalArgumentException("unsupported type ${value.javaClass}")
		}
		editor.apply()
	}
}
