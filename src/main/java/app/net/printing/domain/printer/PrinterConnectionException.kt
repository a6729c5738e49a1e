/*
 * Carries the failing printer's name beside a message that may be null, as when the caught
 * exception had none.
 */
package app.net.printing.domain.printer

class PrinterConnectionException(
    val printerName: String,
    message: String?,
) : Exception(message)
