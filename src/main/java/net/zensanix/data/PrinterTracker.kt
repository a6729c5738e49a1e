/*
 * Contract for reporting printer events, with a replaceable shared instance.
 */
package net.zensanix.data

interface PrinterTracker {
    fun trackPrinterEvent(
        server: String,
        manufacturer: String,
        model: String,
        symbology: String
    )

    companion object Holder {
        // Events are discarded until another tracker is assigned here.
        var instance: PrinterTracker = NoOpPrinterTracker()
    }
}
