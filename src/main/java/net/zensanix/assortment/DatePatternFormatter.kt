/*
 * Replaces regex matches with the stored date in English locale; formatMatch fits the transform
 * lambda of Regex.replace, and any bad or missing pattern yields the default layout.
 */
package net.zensanix.assortment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Formats the date with the pattern from the first capture group, falling back to MM-dd-yyyy
class DatePatternFormatter(private val date: Date) {
    companion object {
        private val defaultFormat = SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH)

        /**
         * SimpleDateFormat throws IllegalArgumentException for an invalid pattern; returning null
         * lets formatMatch fall back to the default.
         */
        private fun createFormatOrNull(pattern: String): SimpleDateFormat? {
            return try {
                SimpleDateFormat(pattern, Locale.ENGLISH)
            } catch (exception: Exception) {
                null
            }
        }
    }

    fun formatMatch(matchResult: MatchResult): CharSequence {
        val datePattern = matchResult.groupValues.getOrNull(1)
        val replacement = if (datePattern.isNullOrEmpty()) {
            defaultFormat
        } else {
            // For example, the group "(YYYY.MM)" becomes "yyyy.MM", while an unknown letter such
            // as "q" makes construction fail and the default is used.
            datePattern
                .replace("[()]".toRegex(), "")
                .replace('Y', 'y')
                .let { pattern ->
                    createFormatOrNull(pattern) ?: defaultFormat
                }
        }

        return replacement.format(date)
    }
}
