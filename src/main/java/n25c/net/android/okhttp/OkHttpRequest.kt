/*
 * Sends a request's settings through OkHttp without blocking and delivers the outcome through a
 * one-shot subject. execute marks the request in progress and builds an OkHttp request from the
 * headers, method, URL and optional basic credentials. It then enqueues the call. The callback
 * moves state to COMPLETED or FAILED and pushes either a converted Response or the error into
 * responseSubject. Both callbacks do nothing once state has left IN_PROGRESS, so only the first
 * outcome is delivered.
 */
package n25c.net.android.okhttp

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.IOException
import n25c.net.android.BaseRequest
import n25c.net.android.HttpMethod
import n25c.net.android.RequestState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Version of [BaseRequest] using OkHttp3.
 */
class OkHttpRequest(private val okHttpClient: HttpClientConfig) : BaseRequest() {

    /**
     * Emits exactly one success or one error. Subscribers that arrive after that still receive the
     * cached outcome.
     */
    private val responseSubject: SingleSubject<Response> = SingleSubject.create()

    /**
     * Holds the enqueued call and is assigned only after enqueue returns.
     */
    private var call : Call? = null

    override fun execute() : Single<Response> {
        state = RequestState.IN_PROGRESS

        var builder = Request.Builder().apply {
            for (headerName in headers.keys) {
                headers[headerName]?.let {headerValue -> this.header(headerName, headerValue) }
            }
        }

        when(method) {
            HttpMethod.GET -> builder.get()
            // contentType is parsed into a media type, and an unparseable value gives null.
            HttpMethod.POST -> builder.post(RequestBody.create(MediaType.parse(contentType), content))
        }

        builder.url(url)

        // The header is added only when both credentials are non-blank. It replaces any
        // Authorization header copied from headers above.
        if (username.isNotBlank() && password.isNotBlank()) {
            builder.header("Authorization", Credentials.basic(username, password))
        }

        val request = builder.build()

        try {
            call = okHttpClient.client.newCall(request).apply {
                enqueue(object: Callback {
                    override fun onFailure(call: Call?, exception: IOException?) {
                        // A state changed elsewhere while the call was running suppresses this
                        // error.
                        if (state != RequestState.IN_PROGRESS) {
                            return
                        }
                        state = RequestState.FAILED
                        responseSubject.onError(exception as Throwable)
                    }

                    override fun onResponse(call: Call?, response: okhttp3.Response?) {
                        if (state != RequestState.IN_PROGRESS) {
                            return
                        }
                        state = RequestState.COMPLETED
                        val netResponse = Response()
                        netResponse.statusCode = response?.code()
                        val headers = HashMap<String, String>()
                        response?.headers()?.let {headerBuilder ->
                            for (headerName in headerBuilder.toMultimap().entries) {
                                // Multi-valued headers are flattened to the list's string form,
                                // e.g. values a and b become "[a, b]".
                                headers[headerName.key] = headerName.value.toString()
                            }
                        }
                        netResponse.headers = headers
                        try {
                            // string() reads the whole body. A read failure turns the already
                            // COMPLETED state into FAILED and emits the error instead.
                            netResponse.body = response?.body()?.string()
                        } catch (e: IOException) {
                            state = RequestState.FAILED
                            responseSubject.onError(e)
                            return
                        }
                        responseSubject.onSuccess(netResponse)
                    }
                })
            }
        } catch (e: Exception) {
            // Covers errors thrown synchronously by newCall or enqueue, before any callback can
            // run.
            state = RequestState.FAILED
            responseSubject.onError(e)
        }

        return responseSubject
    }

}
