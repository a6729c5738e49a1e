/*
 * Picks one item among catalog matches that share a single SKU, using the configured PriceChoice
 * to choose by quantity or by list position.
 */
package net.zensanix.database

import net.zensanix.model.Transaction
import net.zensanix.options.PriceChoice

class ItemSelector(private val lockUOM: PriceChoice) {

    fun selectItem(itemList: List<Transaction>): Transaction? {
        val duplicateCheck = mutableSetOf<String?>()
        // add returns false for repeats, so one item per distinct number is kept; numbers A, A, B
        // give size 2 and the result is null.
        val filteredList = itemList.filterTo(mutableListOf()) { duplicateCheck.add(it.number) }
        // Only choose among items that all share a single SKU
        if (filteredList.size > 1) return null

        return when (lockUOM) {
            PriceChoice.NONE -> null
            // The pick is taken from the full itemList, not the deduplicated one.
            PriceChoice.HIGH -> itemList.maxByOrNull { it.quantity }
            PriceChoice.LOW -> itemList.minByOrNull { it.quantity }
            PriceChoice.DEFAULT -> itemList.first()
        }
    }
}
