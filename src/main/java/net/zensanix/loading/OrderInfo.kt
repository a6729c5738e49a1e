package net.zensanix.loading

data class OrderTotals(
        val approximateCost: Double,
        val lineCount: Int,
        val pieceCount: Int)
