package net.zensanix.core

import android.Manifest
import android.os.Build

/**
 * The runtime permissions a feature needs, as one array for ActivityCompat.requestPermissions.
 */
object PermissionSets {
    /**
     * Finding and connecting to printers: Bluetooth scan and connect from Android 12 on; before
     * that, location, which Bluetooth discovery needs.
     */
    @JvmStatic
    fun printingPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        else
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
}
