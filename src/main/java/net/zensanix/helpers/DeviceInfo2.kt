/*
 * Supplies app and device descriptors to DeviceInfoProvider callers from Build constants and the
 * package manager. Most values are fixed at construction, while appVersion and deviceName are
 * recomputed on every read.
 */
package net.zensanix.helpers

import android.content.Context
import android.os.Build
import java.util.Calendar

internal class DeviceInfo2(
        private val context: Context) : DeviceInfoProvider {

    private val packageManager = context.packageManager

    private val year = Calendar.getInstance().get(Calendar.YEAR)
    override val appName = "ZensaNix (Android)"
    override val platform: String = "Android"
    override val osVersion: String = Build.VERSION.RELEASE ?: ""
    override val serialNumber: String = Build.SERIAL ?: ""

    override val appVersion: String
        get() = try {
            packageManager.getPackageInfo(context
                    .packageName, 0).versionName
        } catch (e: Throwable) {
            null
        } ?: "0.0.0"

    override val deviceName: String
        get() {

            val manufacturer = Build.MANUFACTURER ?: ""
            val model = Build.MODEL ?: ""

            // With manufacturer "Acme" and model "Acme X1" the model alone is returned; with model
            // "X1" the result is "Acme X1". The check is case-sensitive, and an empty manufacturer
            // gives " X1".
            if (manufacturer.isNotEmpty() && model.contains(manufacturer)) {
                return model
            } else {
                val sb = StringBuilder()
                sb.append(manufacturer)
                sb.append(" ")
                sb.append(model)
                return sb.toString()
            }
        }
}
