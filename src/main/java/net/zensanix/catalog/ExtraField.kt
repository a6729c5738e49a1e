/*
 * Describes a labelled field, its always-display flag and an optional highlight string.
 */
package net.zensanix.catalog

data class ExtraField(
    val label : String,
    val field : String,
    val alwaysDisplay : Boolean,
    val highlight: String?
)
