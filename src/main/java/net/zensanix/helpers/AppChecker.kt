/*
 * Detects whether particular companion apps are on the device by asking the package manager, and
 * for one of them also whether it has a running process.
 */
package net.zensanix.helpers

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

object AppChecker {
	@JvmStatic
	fun isEltaLiaLockActive(context: Context): Boolean {
		val pm = context.packageManager
		val pkgName = "com.eltalia.applock"
		if (isPackageInstalled(pm, pkgName)) {
			val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
			val procList = am.runningAppProcesses
			// The app counts as active only when a running process has exactly the package name.
			return procList.any { it.processName == pkgName }
		}
		return false
	}

	@JvmStatic
	fun isHeadwindInstalled(context: Context): Boolean {
		val pm = context.packageManager
		val pkgName = "net.zensanix.headwind.mdm"
		return isPackageInstalled(pm, pkgName)
	}

	private fun isPackageInstalled(pkgManager: PackageManager, pkgName: String): Boolean {
		return try {
			pkgManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
			true
		} catch (ex: PackageManager.NameNotFoundException) {
			false
		}
	}
}
