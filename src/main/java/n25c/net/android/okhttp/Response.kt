/*
 * Plain holder for a response's status code, body text and headers.
 */
package n25c.net.android.okhttp

class Response {
    var statusCode : Int? = null

    var body : String? = null

    var headers : MutableMap<String, String> = HashMap()
}
