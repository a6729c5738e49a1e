/*
 * Returns a ZebraBluetoothPrinter for the given name and MAC address; createFactory picks this
 * factory for PrinterType.ZEBRA.
 */
package n25c.net.printing.domain.factory

import app.net.printing.domain.printer.Printer
import n25c.net.printing.domain.printer.zebra.ZebraBluetoothPrinter

class ZebraPrinterFactory : PrinterFactory {

    override fun createPrinter(deviceName: String, macAddress: String): Printer {
        return ZebraBluetoothPrinter(deviceName, macAddress)
    }
}
