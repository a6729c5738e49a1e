/*
 * ZebraPrinter whose connections come from a BluetoothConnectionFactory built with the MAC
 * address.
 */
package n25c.net.printing.domain.printer.zebra

class ZebraBluetoothPrinter(
    deviceName: String,
    private val macAddress: String,
) : ZebraPrinter(deviceName, BluetoothConnectionFactory(macAddress)) {

    override val name: String = "Zebra Bluetooth Printer"
}
