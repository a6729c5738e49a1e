package net.zensanix.loading

data class OrderInfo(
        val approximateCost: Double,
        val lineCount: Int,
        val pieceCount: Int)
