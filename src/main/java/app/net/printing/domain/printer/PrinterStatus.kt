/*
 * Connection states pushed through Printer.status; OTHER covers transport states the Bluetooth
 * printer cannot map.
 */
package app.net.printing.domain.printer

enum class PrinterStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTING,
    DISCONNECTED,
    OTHER,
}
