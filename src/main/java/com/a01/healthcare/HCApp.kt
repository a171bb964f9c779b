/*
 * Sets up app-wide services when the process starts: logging is turned off, the ObjectBox store is
 * built and kept in boxStore for other code to use, and FastBle is initialised with its log off.
 */
package com.a01.healthcare

import androidx.multidex.MultiDexApplication

import com.a01.healthcare.bean.MyObjectBox
import com.clj.fastble.BleManager
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog

import io.objectbox.BoxStore

class HCApp : MultiDexApplication() {

    companion object {
        /**
         * Assigned only in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var boxStore: BoxStore
    }
    
    override fun onCreate() {
        super.onCreate()

        XLog.init(LogLevel.NONE)
        boxStore = MyObjectBox.builder().androidContext(this).build()


        BleManager.getInstance().init(this)
        BleManager.getInstance()
            .enableLog(false);
    }
}
