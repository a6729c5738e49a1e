/*
 * Pairs a version name with its integer code; equality compares both.
 */
package net.zensanix.ui.update

data class VersionInfo(val versionName: String, val versionCode: Int)
