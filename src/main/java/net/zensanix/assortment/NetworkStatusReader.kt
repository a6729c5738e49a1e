/*
 * Reads the device's network state into one NetworkStatus. It combines the airplane-mode setting
 * with availability and connection flags for Wi-Fi and Ethernet, and a connection flag for mobile
 * data. A network type the device reports nothing for is treated as unavailable and disconnected.
 */
package net.zensanix.assortment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import net.zensanix.catalog.EthernetStatus
import net.zensanix.catalog.MobileDataStatus
import net.zensanix.catalog.NetworkStatus
import net.zensanix.catalog.OrderFlags

class NetworkStatusReader(private val context: Context) {

    fun getNetworkStatus(): NetworkStatus {

        // Below JELLY_BEAN_MR2 the setting is read from Settings.System, otherwise from
        // Settings.Global. A missing setting defaults to 0, which counts as off; any nonzero value
        // counts as on.
        val isAirplaneEnabled =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.AIRPLANE_MODE_ON,
                    0
                )
            } else {
                Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
                )
            } != 0

        // Wi-Fi information
        val wifiInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // getNetworkInfo returns null when there is no information for that network type, so both
        // flags become false.
        val wifiStatus = if (wifiInfo == null) {
            OrderFlags(false, false)
        } else {
            OrderFlags(wifiInfo.isAvailable, wifiInfo.isConnected)
        }

        // Ethernet information
        val ethernetInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
        val ethernetStatus = if (ethernetInfo == null) {
            EthernetStatus(false, false)
        } else {
            EthernetStatus(ethernetInfo.isAvailable, ethernetInfo.isConnected)
        }

        // Mobile data information
        val mobileDataInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        // Only the connected flag is kept for mobile data; availability is not recorded.
        val mobileDataStatus = if (mobileDataInfo == null) {
            MobileDataStatus(false)
        } else {
            MobileDataStatus(mobileDataInfo.isConnected)
        }

        return NetworkStatus(
            isAirplaneEnabled,
            wifiStatus,
            ethernetStatus,
            mobileDataStatus
        )
    }

}
