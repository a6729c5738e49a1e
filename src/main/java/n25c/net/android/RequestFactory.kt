/*
 * Creates a request aimed at the given URL string.
 */
package n25c.net.android

interface RequestFactory {
    fun createRequest(url: String) : BaseRequest
}
