/*
 * Logger that discards everything; logInfo forwards to logInfoWithException with no exception,
 * which also does nothing.
 */
package net.zensanix.data

class NoOpLogger : Logger {
    override fun logInfo(tag: String, message: String) = logInfoWithException(tag, message, null)

    override fun logInfoWithException(tag: String, message: String, e: Exception?) = Unit

    override fun logThrowable(throwable: Throwable) = Unit

    override fun logError(tag: String, message: String) = Unit

    override fun logErrorWithException(tag: String, message: String, e: Exception?) = Unit

    companion object
}
