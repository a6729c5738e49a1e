/*
 * Contract for one active printer: connect builds or reuses it from a configuration and discovery
 * result, disconnect drops it, and status comes as an observable stream.
 */
package net.zensanix.printing.manager

import io.reactivex.Observable
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterStatus

interface PrinterManager {
    @Throws(IllegalArgumentException::class)
    fun connect(configuration: PrinterCache.PrinterConfiguration, discoveredPrinter: DiscoveredPrinter)
    fun disconnect()
    val printer: Printer?
    val statusObservable: Observable<PrinterStatus>
}
