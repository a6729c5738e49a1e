/*
 * The lifecycle stages kept in a request's state field.
 */
package n25c.net.android

enum class RequestState {
    PENDING, IN_PROGRESS, CANCELLED, COMPLETED, FAILED
}
