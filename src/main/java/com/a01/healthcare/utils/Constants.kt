/*
 * Shared constants for the app: body areas and modes shown as picture-and-label pairs,
 * shared-preference keys, Bluetooth UUIDs and text commands of the form AT+... for the device.
 */
package com.a01.healthcare.utils

import com.a01.healthcare.R
import com.a01.healthcare.fragments.AreaSelectFragment.AreaBean

object Constants {


	const val event_Connect = 1
	
	
	/**
	 * Each AreaBean pairs a mipmap picture with a string label. List position follows the area0 to
	 * area5 pictures.
	 */
	val areas = listOf(
			AreaBean(
					R.mipmap.area0,
					R.string.Back),
			AreaBean(
					R.mipmap.area1,
					R.string.Shoulders),
			AreaBean(
					R.mipmap.area2,
					R.string.Waist),
			AreaBean(
					R.mipmap.area3,
					R.string.Arms),
			AreaBean(
					R.mipmap.area4,
					R.string.Neck),
			AreaBean(
					R.mipmap.area5,
					R.string.Legs)
	)
	
	val scenesPics = listOf(
			R.mipmap.treat1,
			R.mipmap.treat2,
			R.mipmap.treat3,
			R.mipmap.treat4)
	
	/**
	 * Each key's string value is the same as its constant name.
	 */
	const val SP_FIRST_TIME_START = "SP_FIRST_TIME_START"
	const val SP_FIRST_TIME_AREA = "SP_FIRST_TIME_AREA"
	const val SP_AUTO_CONNECT = "SP_AUTO_CONNECT"
	const val SP_NEED_INTRO = "SP_NEED_INTRO"
	const val SP_NEED_WARN = "SP_NEED_WARN"
	const val SP_LANG = "SP_LANG"
	
	
	/**
	 * These are 16-bit ids (fff0, fff4, fff5) expanded on the standard Bluetooth base UUID.
	 */
	const val UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb"
	
	const val UUID_NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb"
	
	const val UUID_WRITE = "0000fff5-0000-1000-8000-00805f9b34fb"
	
	
	/**
	 * The third argument is a mode number, not the list position. For example, kneading is third
	 * in the list but carries 1, and the values 1 to 6 each appear once.
	 */
	val modes = listOf(
			ModeBean(
					R.mipmap.mode_acupuncture,
					R.string.acup,
					2),
			ModeBean(
					R.mipmap.mode_strike,
					R.string.strike,
					3),
			ModeBean(
					R.mipmap.mode_kneading,
					R.string.kneading,
					1),
			ModeBean(
					R.mipmap.mode_cupping,
					R.string.cupping,
					5),
			ModeBean(
					R.mipmap.mode_scraping,
					R.string.scraping,
					4),
			ModeBean(
					R.mipmap.mode_tai_chi,
					R.string.taichi,
					6)
	)
	
	
	/**
	 * Query commands end in '?'. Set commands end in '=' and need a value appended before they are
	 * sent.
	 */
	const val CMD_查询强度 = "AT+CSTR?"
	const val CMD_查询模式 = "AT+CMODE?"
	const val CMD_查询倒计时 = "AT+CDCLK?"
	const val CMD_设置强度 = "AT+CSTR="
	const val CMD_设置模式 = "AT+CMODE="
	const val CMD_设置时间 = "AT+CDCLK="
	const val CMD_开始 = "AT+QPOWS=1"
	const val CMD_暂停 = "AT+QPOWP=0"
	
	
}
