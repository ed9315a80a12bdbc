// Stand-in for the maker's private utility library fan.zhang (not published): the logging
// helpers (logd as an extension, logI, logW) and isNullOrEmpty.
@file:JvmName("LogKt")

package fan.zhang.utils

import android.util.Log

internal const val TAG = "fan.zhang"

/** Writes the value at debug level, when UtilSDK was set up with debug on. */
fun Any?.logd() {
    if (UtilSDK.debug) Log.d(TAG, toString())
}

/** Writes the message at info level. */
fun logI(message: String) {
    Log.i(TAG, message)
}

/** Writes the text at warning level. */
fun String.logW() {
    Log.w(TAG, this)
}

fun CharSequence?.isNullOrEmpty(): Boolean = this == null || this.length == 0
