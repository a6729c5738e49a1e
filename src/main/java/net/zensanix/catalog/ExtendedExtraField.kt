/*
 * Names a field and says whether it is always displayed.
 */
package net.zensanix.catalog

data class ExtendedExtraField(
    val field : String,
    val alwaysDisplay : Boolean
)
