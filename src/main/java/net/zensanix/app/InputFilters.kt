/*
 * Holds InputFilters that accept inserted text only when all of it matches a regex and drop it
 * otherwise.
 */
package net.zensanix.app

import android.text.InputFilter
import android.text.Spanned

object InputFilters {

    val symbolFilter: InputFilter = createPatternFilter("[a-zA-Z0-9_@./#&+-]*")


    private val alphanumericFilter: InputFilter = createPatternFilter("[a-zA-Z0-9]*")

    private val lettersFilter: InputFilter = createPatternFilter("[a-zA-Z]*")

    val digitsFilter: InputFilter = createPatternFilter("[0-9]*")

    val decimalFilter: InputFilter = createPatternFilter("[0-9.]*")

    private fun createPatternFilter(pattern: String): InputFilter {

        // The Regex is compiled again on every check the filter makes.
        val matcher : (String) -> Boolean = { Regex(pattern).matches(it) }

        return PatternInputFilter(matcher)
    }

    // Accepts the entered text only when all of it matches the pattern, otherwise rejects it
    private class PatternInputFilter constructor(
        private val matcher: (String) -> Boolean
    ) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Only the inserted source is tested, not the resulting field text; e.g. digitsFilter
            // keeps "42" but turns "4a" into "", and the empty source of a deletion always
            // matches.
            return when (this.matcher(source.toString())) {
                true -> {
                    source
                }
                false -> {
                    ""
                }
            }
        }

    }
}
