/*
 * Extends Printer with a port number; ZebraNetworkPrinter supplies it from its constructor.
 */
package app.net.printing.domain.printer

interface PortPrinter : Printer {

    val port: Int
}
