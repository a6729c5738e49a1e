/*
 * PrinterProvider.forType returns this class for PrinterType.ZEBRA; createPrinter passes name,
 * address and port straight to ZebraNetworkPrinter.
 */
package n25c.net.printing.domain.factory

import n25c.net.printing.domain.printer.zebra.ZebraNetworkPrinter

class ZebraPrinterProvider : PrinterProvider {

    fun createPrinter(deviceName: String, macAddress: String, port: Int): ZebraNetworkPrinter {
        return ZebraNetworkPrinter(deviceName, macAddress, port)
    }
}
