package net.zensanix.repository

interface ReachabilityChecker {
    /**
     * True when the sku was ordered within the last days days.
     */
    fun isReachable(sku: String, days: Int): Boolean
}
