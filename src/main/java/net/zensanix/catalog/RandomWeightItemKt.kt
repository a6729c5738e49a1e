/*
 * Converts a LabelItem into a RandomWeightItem, choosing the subtype by its supplier field.
 */
package net.zensanix.catalog

import net.zensanix.model.LabelItem

fun LabelItem.toRandomWeightItem(): RandomWeightItem {
	val maybePlu = supplier
	// Supplier "0123" gives ScannedItem; null or "A-1" gives ManuallyEnteredItem.
	return if (maybePlu != null && !maybePlu.contains("-")) {
		RandomWeightItem.ScannedItem(id, maybePlu)
	} else {
		RandomWeightItem.ManuallyEnteredItem(id, sku, weight, unitCost)
	}
}
