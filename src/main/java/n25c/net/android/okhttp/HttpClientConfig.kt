package n25c.net.android.okhttp

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * HTTP client configured with the listed connection parameters, such as read and write timeout.
 */
class HttpClientConfig (private val connectTimeout : Long,
                        private val readTimeout : Long,
                        private val writeTimeout : Long) {

    /**
     * An HTTP client with the specified configuration
     */
    val client : OkHttpClient = OkHttpClient()
                .newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build()
}
