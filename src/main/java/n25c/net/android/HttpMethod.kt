/*
 * The request verbs. POST sends a body and GET sends none.
 */
package n25c.net.android

enum class HttpMethod {
    GET, POST
}
