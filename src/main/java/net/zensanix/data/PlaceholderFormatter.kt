package net.zensanix.data

/**
 * SQL parameter lists.
 */
object PlaceholderFormatter {

    /** "(?,?,?)" for 3; one "?" per value bound. */
    fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",", "(", ")")
}
