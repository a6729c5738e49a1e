package net.zensanix.catalog

import net.zensanix.model.LabelItem

fun LabelItem.toRandomWeightItem(): RandomWeightItem {
	val maybePlu = supplier
	// A null supplier, or one containing a hyphen, falls back to manual entry.
	return if (maybePlu != null && !maybePlu.contains("-")) {
		RandomWeightItem.Scanned(id, maybePlu)
	} else {
		RandomWeightItem.ManuallyEntered(id, sku, weight, unitCost)
	}
}
