/*
 * Holds one HTTP request's settings (URL, method, headers, body, credentials) and lifecycle state.
 * Subclasses send it through execute, which yields a Single response.
 */
package n25c.net.android

import io.reactivex.Single
import n25c.net.android.okhttp.Response
import java.net.URL

abstract class BaseRequest {
    var headers : MutableMap<String, String> = HashMap()
    var contentType: String = ""
    var method : HttpMethod = HttpMethod.GET
    var content : String = ""
    var url : URL =  URL("https://")
    private var name : String = ""
    var username : String = ""
    var password : String = ""

    var  state : RequestState = RequestState.PENDING
        get() = field

    abstract fun execute(): Single<Response>
}
