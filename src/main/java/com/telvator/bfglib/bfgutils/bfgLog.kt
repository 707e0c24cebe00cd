/*
 * Forwards to android.util.Log: error with or without a throwable, and debug only with a
 * throwable.
 */
package com.telvator.bfglib.bfgutils

import android.util.Log

object bfgLog {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    fun d(tag: String, message: String, throwable: Throwable) {
        Log.d(tag, message, throwable)
    }
}
