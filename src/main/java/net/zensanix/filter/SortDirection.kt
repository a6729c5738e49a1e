/*
 * Sort direction with a lenient parser: null or any string that is not exactly an enum name, such
 * as lowercase "descending", yields ASCENDING.
 */
package net.zensanix.filter

enum class SortDirection {

    DESCENDING,
    ASCENDING;

    companion object {
        fun parse(value: String?): SortDirection {
            if (value == null) return ASCENDING
            val result: SortDirection
            try {
                result = valueOf(value)
            } catch (e: IllegalArgumentException) {
                return ASCENDING
            }

            return result
        }
    }
}
