/*
 * Keeps one current printer and republishes its status through a BehaviorSubject. connect first
 * looks up the cached printer for the discovered MAC address and reuses it only if type and port
 * match the configuration; otherwise it builds a new one by connection type. The result is cached
 * and made current, and disconnect clears it.
 */
package net.zensanix.printing.manager

import com.zebra.sdk.printer.f
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import n25c.net.printing.domain.discovery.ConnectionType
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.domain.factory.PrinterFactory
import n25c.net.printing.domain.factory.PrinterProvider
import n25c.net.printing.domain.factory.PrinterType
import n25c.net.printing.domain.factory.ZebraPrinterProvider
import app.net.printing.domain.printer.PortPrinter
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterStatus
import n25c.net.printing.domain.printer.tsc.BluetoothPrinter

class PrinterManagerImpl
constructor(private val printerCreator: PrinterCache) : PrinterManager {
    override var printer: Printer? = null; private set
    private var connectionDisposable: Disposable? = null
    // A BehaviorSubject replays the latest status to each new subscriber, so late observers still
    // learn the connection state; nothing is replayed before the first connect or disconnect.
    private val statusSubject = BehaviorSubject.create<PrinterStatus>()
    private val status: Observable<PrinterStatus>
        get() = statusSubject

    override val statusObservable: Observable<PrinterStatus> get() = status


    // The old subscription is disposed before DISCONNECTED is emitted, so a previous printer
    // cannot push statuses after the switch; the new printer's statuses then follow. With null the
    // stream stays at DISCONNECTED.
    private fun updatePrinter(printer: Printer?) {
        this.printer = printer
        connectionDisposable?.dispose()
        statusSubject.onNext(PrinterStatus.DISCONNECTED)
        connectionDisposable = printer?.status?.subscribe { statusSubject.onNext(it) }
    }

    override fun connect(configuration: PrinterCache.PrinterConfiguration, discoveredPrinter: DiscoveredPrinter) {
        val printer = printerCreator.printers[discoveredPrinter.macAddress]?.let { storedPrinter ->
            val type = if (storedPrinter is f) {
                PrinterType.ZEBRA
            } else {
                if (storedPrinter is BluetoothPrinter) {
                    PrinterType.TSC
                } else {
                    PrinterType.ZEBRA
                }
            }
            // Reuse needs a matching type and, for a PortPrinter, the same port; a stored port
            // 9100 with configured port 6101 gives null, so a new printer is built.
            val shouldBeDrafted = type == configuration.printerType && !(storedPrinter is PortPrinter && storedPrinter.port != configuration.port)
            if (shouldBeDrafted) storedPrinter else null
        } ?: when (discoveredPrinter.connection) {
            ConnectionType.NETWORK -> {
                // Only ZEBRA printers connect over the network; a TSC configuration throws
                // IllegalArgumentException before anything is created or cached.
                if (configuration.printerType != PrinterType.ZEBRA) {
                    throw IllegalArgumentException("Network printers are not supported for " + when (configuration.printerType) {
                        PrinterType.ZEBRA -> "zebra"
                        PrinterType.TSC -> "tsc"
                    } + " printers.")
                }
                PrinterProvider.forType(configuration.printerType)
                        .createPrinter(discoveredPrinter.name, discoveredPrinter.macAddress, configuration.port) as Printer
            }
            ConnectionType.BLUETOOTH -> {
                PrinterFactory
                        .createFactory(configuration.printerType)
                        .createPrinter(discoveredPrinter.name, discoveredPrinter.macAddress)
            }
        }
        // Overwrites any earlier entry for this MAC, so a rejected stored printer is replaced.
        printerCreator.printers[discoveredPrinter.macAddress] = printer
        updatePrinter(printer)
    }

    override fun disconnect() {
        updatePrinter(null)
    }
}
