package net.zensanix.catalog

/**
 * This is basically a Pair<> but easier on the eyes
 */
data class RecentlyOrderedAlertSetting(val enabled: Boolean, val days: Int)
