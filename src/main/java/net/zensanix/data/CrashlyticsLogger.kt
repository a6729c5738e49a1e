/*
 * Maps each logging call to a Logcat priority and mirrors the message as a "tag : message" line in
 * the Crashlytics log. Exceptions passed in are recorded as non-fatal reports.
 */
package net.zensanix.data

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * [Logger] implementation that writes to Logcat and Crashlytics.
 */
class CrashlyticsLogger : Logger {
    override fun logInfo(tag: String, message: String) =
        logToPlatform(Log.DEBUG, tag, message, null)

    override fun logInfoWithException(tag: String, message: String, e: Exception?) =
        logToPlatform(Log.DEBUG, tag, message, e)

    /**
     * logError uses WARN, while logErrorWithException uses ERROR, and both info methods use DEBUG.
     */
    override fun logError(tag: String, message: String) =
        logToPlatform(Log.WARN, tag, message, null)

    override fun logErrorWithException(tag: String, message: String, e: Exception?) =
        logToPlatform(Log.ERROR, tag, message, e)

    /**
     * Goes to Crashlytics only, with no Logcat line.
     */
    override fun logThrowable(throwable: Throwable) =
        FirebaseCrashlytics.getInstance().recordException(throwable)

    private fun logToPlatform(priority: Int, tag: String, message: String, e: Exception?) {
        Log.println(priority, tag, message)
        FirebaseCrashlytics.getInstance().log("$tag : $message")
        // Nothing extra is recorded when no exception is given.
        e?.let { FirebaseCrashlytics.getInstance().recordException(it) }
    }
}
