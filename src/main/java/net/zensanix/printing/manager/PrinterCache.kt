/*
 * Holds printers keyed by MAC address for reuse, and the type-and-port pair asked for when
 * connecting.
 */
package net.zensanix.printing.manager

import n25c.net.printing.domain.factory.PrinterType
import app.net.printing.domain.printer.Printer

class PrinterCache {
    val printers = hashMapOf<String, Printer>()

    data class PrinterConfiguration(val printerType: PrinterType, val port: Int)
}
