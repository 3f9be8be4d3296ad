/*
 * Holds global mode flags and routes log messages. Every message is recorded in a bounded,
 * thread-safe buffer of recent entries, whether or not it is printed. A message goes to Logcat
 * only when isShowLog, isAdminMode or isDevMode is true.
 */
package io.weldero.mobile.core.utils

import android.util.Log
import androidx.annotation.Keep

/**
 * Logging helpers that also keep a bounded buffer of the most recent messages.
 */
@Keep
object LogUtils {
    // Each flag is read both as a property and as a call (isDebug()); the getters get other JVM
    // names so the two forms can live side by side.
    @get:Keep
    @get:JvmName("getIsDebug")
    @set:Keep
    var isDebug: Boolean = "false".toBooleanStrictOrNull() ?: false
    @get:Keep
    @get:JvmName("getIsNativePrebidTest")
    @set:Keep
    var isNativePrebidTest: Boolean = "false".toBooleanStrictOrNull() ?: false
    /**
     * Parsing "false" always yields false, so as written, printing depends only on isAdminMode and
     * isDevMode.
     */
    private val isShowLog: Boolean = "false".toBooleanStrictOrNull() ?: false
    @get:Keep
    @get:JvmName("getIsAdminMode")
    var isAdminMode: Boolean = false
    @get:Keep
    @get:JvmName("getIsPubDevice")
    var isPubDevice: Boolean = false
    @get:Keep
    @get:JvmName("getIsDevMode")
    var isDevMode: Boolean = false

    fun isDebug(): Boolean = isDebug
    fun isNativePrebidTest(): Boolean = isNativePrebidTest
    fun isAdminMode(): Boolean = isAdminMode
    fun isPubDevice(): Boolean = isPubDevice
    fun isDevMode(): Boolean = isDevMode
    private const val TAG = "TQC-2"

    /**
     * Once the buffer holds 150 entries, the oldest is removed before each new one is added; for
     * example, the 151st message drops the first.
     */
    private const val BREADCRUMB_CAPACITY = 150
    private val breadcrumbs = ArrayDeque<String>(BREADCRUMB_CAPACITY)

    private fun breadcrumb(tag: String, message: String) {
        val entry = "${System.currentTimeMillis()} [$tag] $message"
        synchronized(breadcrumbs) {
            if (breadcrumbs.size >= BREADCRUMB_CAPACITY) breadcrumbs.removeFirst()
            breadcrumbs.addLast(entry)
        }
    }

    @Keep
    fun recentBreadcrumbs(limit: Int = BREADCRUMB_CAPACITY): List<String> {
        synchronized(breadcrumbs) {
            // Returns a snapshot list of at most limit entries, oldest first; a limit above the
            // current size returns them all, and a negative limit throws IllegalArgumentException.
            return breadcrumbs.takeLast(limit)
        }
    }

    @Keep
    fun enableDebug(isDebug: Boolean) {
        // Only sets the flag; isDebug does not gate any of the logging below.
        this.isDebug = isDebug
    }

    @Keep
    fun log(message: String) {
        breadcrumb(TAG, message)
        if (isShowLog || isAdminMode || isDevMode) Log.d(TAG, message)
    }

    @Keep
    fun d(tag: String, message: String) {
        breadcrumb(tag, message)
        if (isShowLog || isAdminMode || isDevMode) Log.d(tag, message)
    }

    @Keep
    fun d(message: String) {
        breadcrumb(TAG, message)
        if (isShowLog || isAdminMode || isDevMode) Log.d(TAG, message)
    }
    @Keep
    fun pub(message: String) {
        breadcrumb("TQC-3", message)
        if (isShowLog || isAdminMode || isDevMode) Log.d("TQC-3", message)
    }
    @Keep
    fun pub2(message: String) {
        breadcrumb("TQC-4", message)
        if (isShowLog || isAdminMode || isDevMode) Log.d("TQC-4", message)
    }
}
