/*
 * Pairs a label and field name with a decimal display format and a sum unit type.
 */
package net.zensanix.catalog

import java.text.DecimalFormat

data class CustomSum(
    @JvmField val label : String,
    val field : String,
    @JvmField val displayFormat: DecimalFormat,
    val sumType : UnitType
) {
}
