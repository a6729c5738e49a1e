/*
 * Common contract for label printers: connect, then write data or run media detection, while
 * status changes are pushed through an Observable. Disconnect is the only action here not declared
 * to throw PrinterConnectionException.
 */
package app.net.printing.domain.printer

import io.reactivex.Observable

interface Printer {

    val name: String

    @Throws(PrinterConnectionException::class)
    fun connect()

    fun disconnect()

    val status: Observable<PrinterStatus>

    @Throws(PrinterConnectionException::class)
    fun write(data: String)

    @Throws(PrinterConnectionException::class)
    fun detectBlackLine()

    @Throws(PrinterConnectionException::class)
    fun detectGap()
}
