/*
 * Tags each discovered printer with the scan that found it.
 */
package n25c.net.printing.domain.discovery

enum class ConnectionType {
    BLUETOOTH, NETWORK
}
