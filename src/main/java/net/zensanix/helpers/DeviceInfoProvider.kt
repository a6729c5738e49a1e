package net.zensanix.helpers

/**
 * What the app tells the server about itself and the device it runs on.
 */
interface DeviceInfoProvider {
    val appName: String
    val platform: String
    val osVersion: String
    val serialNumber: String
    val appVersion: String
    val deviceName: String

    fun appName(): String = appName
    fun appVersion(): String = appVersion
    fun deviceModel(): String = deviceName
    fun serialNumber(): String = serialNumber
    fun systemName(): String = platform
    fun systemVersion(): String = osVersion
}
