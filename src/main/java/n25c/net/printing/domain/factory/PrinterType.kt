package n25c.net.printing.domain.factory

/**
 * Adding a value requires branches in createFactory and forType.
 */
enum class PrinterType {
    ZEBRA, TSC
}
