/*
 * Replaces {date…} and {assortmentdate…} tokens in label text through a DatePatternFormatter, and
 * escapes backslash, tilde and caret in field values. Instances carry the current date that date
 * tokens are filled with.
 */
package net.zensanix.assortment

import net.zensanix.app.format.ValueFormatter
import java.util.Date

class LabelFormatter(val currentDate: Date) {
    internal var printerTransformations = ValueFormatter()

    companion object {
        // The lazy match ends each token at its first closing brace, so "{date dd}{date MM}" gives
        // two matches, not one.
        private val dateTokenPattern = Regex("\\{date(.*?)\\}")
        private val assortmentDatePattern = Regex("\\{assortmentdate(.*?)\\}")

        fun replaceDateTokens(s: String, formatter: DatePatternFormatter): String =
            dateTokenPattern.replace(s) { formatter.formatMatch(it) }

        fun replaceAssortmentDateTokens(s: String, formatter: DatePatternFormatter): String =
            assortmentDatePattern.replace(s) { formatter.formatMatch(it) }

        // Backslashes are replaced first so the backslashes added for "~" and "^" are not escaped
        // again; "a~b" becomes "a\7Eb".
        fun escapeSpecialChars(content: String): String {
            // Escape backslashes, tildes and carets in field values
            return content
                .replace(Regex("\\\\"), "\\\\5C")
                .replace(Regex("~"), "\\\\7E")
                .replace(Regex("\\^"), "\\\\5E")
        }
    }
}
