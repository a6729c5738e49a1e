package net.zensanix.helpers

/**
 * String helpers.
 */
object StringUtils {

    /** A form safe in keys and file names: lower case, with every run of other characters as "_". */
    fun normalize(value: String?): String =
        (value ?: "").lowercase().replace(Regex("[^a-z0-9]+"), "_")
}
