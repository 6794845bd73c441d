/*
 * Thin wrappers that pass debug and error messages, with an optional throwable, straight to
 * Android's Log.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.util.Log

object LogUtil {

    fun debugLog(tag: String?, msg: String?) {
        Log.d(tag, msg)
    }

    fun errorLog(tag: String?, msg: String?) {
        Log.e(tag, msg)
    }

    fun errorLog(tag: String?, msg: String?, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }
}
