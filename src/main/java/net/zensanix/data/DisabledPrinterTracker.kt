/*
 * Printer tracker whose every call does nothing and returns Unit.
 */
package net.zensanix.data

class DisabledPrinterTracker : PrinterTracker {
    override fun trackPrinterEvent(
        server: String,
        manufacturer: String,
        model: String,
        symbology: String
    ) = Unit
}
