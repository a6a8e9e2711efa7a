/*
 * Writes ad debug and error messages to Logcat; a null message is logged as "null".
 */
package com.prilano.advertising.logger

import android.util.Log

open class AdLogger {
    open fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    open fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
