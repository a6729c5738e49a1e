package net.zensanix.catalog

import java.text.DecimalFormat

/**
 * Describes a summed field: its label, number format and unit type.
 */
data class CustomSum(
    val label : String,
    val field : String,
    val displayFormat: DecimalFormat,
    val sumType : UnitType
) {
}
