/*
 * Printer tracker whose only method ignores its arguments.
 */
package net.zensanix.data

class NoOpPrinterTracker : PrinterTracker {
    override fun trackPrinterEvent(
        server: String,
        manufacturer: String,
        model: String,
        symbology: String
    ) = Unit
}
