/*
 * Creates OkHttpRequest instances that all share one HttpClientConfig built from the given
 * timeouts. Each request is given the URL plus any stored credentials and default headers.
 */
package n25c.net.android.okhttp

import java.net.URL
import n25c.net.android.BaseRequest
import n25c.net.android.RequestFactory

class OkHttpRequestFactory(connectTimeout : Long,
                           writeTimeout : Long,
                           readTimeout : Long)
        : RequestFactory {

    /**
     * The arguments are reordered to match HttpClientConfig's connect, read, write parameter
     * order.
     */
    private val clientConfig = HttpClientConfig(connectTimeout, readTimeout, writeTimeout)

    private var username: String? = null

    private var password: String? = null

    private val headers = HashMap<String, String>()

    /**
     * Default timeouts, in seconds: 20 to connect, 20 to write, 60 to read.
     */
    private constructor() : this(20L, 20L, 60L)

    override fun createRequest(url: String): BaseRequest {
        val request = OkHttpRequest(clientConfig)
        // URL throws MalformedURLException for an unparseable string, before anything is sent.
        request.url = URL(url)
        username?.let {
            request.username = it
        }
        password?.let {
            request.password = it
        }
        headers.forEach {
            request.headers[it.key] = it.value
        }
        return request
    }
}
