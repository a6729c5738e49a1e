package net.zensanix.helpers

/**
 * Variants of scanned codes, so a code matches a sku or UPC whether or not its leading zeros, or
 * the number-system zero of a UPC-A read as EAN-13, were kept.
 */
object BarcodeUtils {

    /** Lower-case letters and digits only, e.g. "EAN-13" gives "ean13". */
    fun normalizeAlphanumeric(value: String?): String =
        (value ?: "").filter { it.isLetterOrDigit() }.lowercase()

    /** The code, then the code with one, two, ... of its leading zeros removed. */
    fun leadingZeroVariants(code: String): List<String> {
        val variants = mutableListOf(code)
        var rest = code
        while (rest.length > 1 && rest.startsWith("0")) {
            rest = rest.substring(1)
            variants.add(rest)
        }
        return variants
    }

    /**
     * The code's leading-zero variants, and its 13-digit (EAN-13) form when it is a 12-digit UPC-A.
     */
    fun barcodeVariants(code: String): Array<String> {
        val variants = LinkedHashSet(leadingZeroVariants(code))
        if (code.length == 12 && code.all { it.isDigit() }) {
            variants.add("0$code")
        }
        return variants.toTypedArray()
    }

    /** True when the code is shaped like a sku typed in speed entry: digits only. */
    fun matchesSpeedEntry(code: String, symbology: String?): Boolean =
        code.isNotEmpty() && code.all { it.isDigit() }
}
