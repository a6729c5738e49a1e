/*
 * Builds a TSC BluetoothPrinter from the name and address; createFactory picks this for TSC.
 */
package n25c.net.printing.domain.factory

import app.net.printing.domain.printer.Printer
import n25c.net.printing.domain.printer.tsc.BluetoothPrinter

class TscPrinterFactory : PrinterFactory {

    override fun createPrinter(deviceName: String, macAddress: String): Printer {
        return BluetoothPrinter(deviceName, macAddress)
    }
}
