/*
 * Converts printer names to PrinterType and back. Matching ignores case, names other than "zebra"
 * and "tsc" give null, and toName returns lower case.
 */
package net.zensanix.data

import n25c.net.printing.domain.factory.PrinterType

object PrinterTypeMapper {
    fun fromName(value: String): PrinterType? =
        when (value.lowercase()) {
            "zebra" -> PrinterType.ZEBRA
            "tsc" -> PrinterType.TSC
            else -> null
        }

    /**
     * There is no else branch, so adding a PrinterType value stops this compiling until it is
     * mapped.
     */
    fun toName(printerType: PrinterType): String =
        when (printerType) {
            PrinterType.ZEBRA -> "zebra"
            PrinterType.TSC -> "tsc"
        }

}
