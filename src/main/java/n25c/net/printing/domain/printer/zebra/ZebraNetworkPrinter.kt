/*
 * ZebraPrinter reached through a TcpConnectionFactory; the same port goes to the factory and is
 * exposed through PortPrinter.
 */
package n25c.net.printing.domain.printer.zebra

import app.net.printing.domain.printer.PortPrinter

class ZebraNetworkPrinter(
    deviceName: String,
    private val macAddress: String,
    override val port: Int,
) : ZebraPrinter(deviceName, TcpConnectionFactory(macAddress, port)), PortPrinter {

    override val name: String = "Zebra Network Printer"
}
