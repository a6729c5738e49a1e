/*
 * Holds one printer found by a scan, with value equality over name, address and connection type.
 */
package n25c.net.printing.domain.discovery

class DiscoveredPrinter(val name: String, val macAddress: String, val connection: ConnectionType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiscoveredPrinter) return false
        // The same address found by both scans differs in connection, so the two results are not
        // equal.
        return name == other.name && macAddress == other.macAddress && connection == other.connection
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + connection.hashCode()
        return result
    }

    override fun toString() = "DiscoveredPrinter(" +
            "name=$name, " +
            "macAddress=$macAddress, " +
            "connection=$connection" +
            ")"
}
