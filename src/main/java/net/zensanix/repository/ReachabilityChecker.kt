package net.zensanix.repository

interface ReachabilityChecker {
    /**
     * Only a Boolean comes back, so the reason for a failure is not available.
     */
    fun checkIsReachable(host: String, port: Int): Boolean
}
