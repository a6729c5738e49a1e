package net.zensanix.catalog

/**
 * Represents a weighed item, which has a random weight
 */
sealed class RandomWeightItem {
	abstract val id: Long

	/**
	 * Weight and price are stored directly instead of parsed from a code.
	 */
	data class ManuallyEnteredItem(override val id: Long, val plu: String, val weight: Double, val price: Double) : RandomWeightItem()
	/**
	 * Holds the supplier string unparsed, exactly as it came from the label item.
	 */
	data class ScannedItem(override val id: Long, val raw: String) : RandomWeightItem()
}
