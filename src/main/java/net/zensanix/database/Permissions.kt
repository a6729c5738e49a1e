/*
 * Checks Android runtime permissions: hasPermissions asks ActivityCompat about each name, and
 * allGranted reads the result array of a permission request.
 */
package net.zensanix.database

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 *  Android Permissions
 */
object Permissions {

    fun hasPermissions(activity: Activity, permissions: Array<String>): Boolean {
        // An empty array counts as granted; otherwise every permission must be PERMISSION_GRANTED.
        return permissions.isEmpty() || permissions.none {
            ActivityCompat.checkSelfPermission(
                activity,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic fun allGranted(grantResults: IntArray): Boolean {
        // An empty array also yields true.
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
