package n25c.net.printing.domain.factory

import app.net.printing.domain.printer.Printer

interface PrinterFactory {

    /**
     * Creates a [Printer] instance from a device name and mac address.
     */
    fun createPrinter(deviceName: String, macAddress: String): Printer

    companion object {

        /**
         * Factory method to create the appropriate factory based on the [PrinterType]
         */
        fun createFactory(printerType: PrinterType): PrinterFactory {
            // The exhaustive when forces a branch for every new PrinterType.
            return when (printerType) {
                PrinterType.ZEBRA -> ZebraPrinterFactory()
                PrinterType.TSC -> TscPrinterFactory()
            }
        }
    }
}
