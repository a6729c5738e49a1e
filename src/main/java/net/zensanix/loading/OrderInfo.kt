/*
 * Holds an order's summed cost, its label line count and its piece count.
 */
package net.zensanix.loading

data class OrderTotals(
        @JvmField val approximateCost: Double,
        @JvmField val lineCount: Int,
        @JvmField val pieceCount: Int)
