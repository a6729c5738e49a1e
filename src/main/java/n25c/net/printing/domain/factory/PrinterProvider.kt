package n25c.net.printing.domain.factory

/**
 * Declares no members; forType returns the concrete ZebraPrinterProvider.
 */
interface PrinterProvider {

    companion object {
        // Todo to create tsc impl
        fun forType(printerType: PrinterType): ZebraPrinterProvider {
            return when (printerType) {
                PrinterType.ZEBRA -> ZebraPrinterProvider()
                PrinterType.TSC -> TODO()
            }
        }
    }
}
