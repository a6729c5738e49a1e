package n25c.net.printing.domain.factory

/**
 * Adding a value requires branches in createFactory and createProvider.
 */
enum class PrinterType {
    ZEBRA, TSC
}
