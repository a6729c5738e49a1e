package net.zensanix.catalog

/**
 * Data class equality includes ethernetStatus, which compares by reference, not value.
 */
data class NetworkStatus(
    val airplaneMode : Boolean,
    private val wifiStatus : OrderFlags,
    private val ethernetStatus : EthernetStatus,
    val mobileDataStatus : MobileDataStatus
) {

    // True when neither the wifi nor the ethernet status reports a connection.
    val isDisconnected: Boolean
        get() {
            return !wifiStatus.isConnected && !ethernetStatus.connected
        }
}
