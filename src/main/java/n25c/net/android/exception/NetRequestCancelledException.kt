/*
 * An exception subclass that carries no message and no cause.
 */
package n25c.net.android.exception

class NetRequestCancelledException : Exception()
