/*
 * Models the outcomes of an item lookup as a sealed hierarchy, so callers can branch with an
 * exhaustive when over one or many order details, one or many catalog items, or no match.
 */
package net.zensanix.catalog

import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction

sealed class ItemLookupResult {
	data class OrderDetailExists(@JvmField val orderDetail: LabelItem) : ItemLookupResult()

	/**
	 * Equality and hash come from the overrides below and compare only orderDetailList, so two
	 * instances with null lists are equal.
	 */
	class MultipleOrderDetailsExist protected constructor() : ItemLookupResult() {
		@JvmField var orderDetailList: List<LabelItem>? = null

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			return other is MultipleOrderDetailsExist && orderDetailList == other.orderDetailList
		}

		override fun hashCode(): Int {
			return orderDetailList?.hashCode() ?: 0
		}

		override fun toString(): String {
			return "MultipleOrderDetailsExist(orderDetailList=$orderDetailList)"
		}
	}

	data class SingleItemFound(@JvmField val catalogItem: Transaction) : ItemLookupResult()

	data class MultipleItemsFound(@JvmField val catalogItemList: List<Transaction>) : ItemLookupResult()

	object NotFound : ItemLookupResult()
}
