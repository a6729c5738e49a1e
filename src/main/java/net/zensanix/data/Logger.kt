/*
 * Logging contract with info, error and throwable methods, plus a process-wide instance that
 * callers log through.
 */
package net.zensanix.data

interface Logger {
    fun logInfo(tag: String, message: String)
    fun logInfoWithException(tag: String, message: String, e: Exception?)
    fun logThrowable(throwable: Throwable)
    fun logError(tag: String, message: String)
    fun logErrorWithException(tag: String, message: String, e: Exception?)
    object Helpers {
        fun logInfo(logger: Logger, tag: String, message: String) {
            logger.logInfo(tag, message)
        }
    }

    companion object {
        /**
         * Starts as a no-op logger, so all logging is discarded until another instance is
         * assigned.
         */
        var instance: Logger = NoOpLogger()
    }
}
