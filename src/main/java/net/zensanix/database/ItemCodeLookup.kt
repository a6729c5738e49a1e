/*
 * Resolves a scanned code to a lookup result for one order. It fetches matching items from the
 * customer's catalog for the order type and returns NotFound when there are none. An existing
 * order detail for any matched SKU comes next, then a lone match, then the ItemSelector's choice
 * among several. matchesScan and matchesField answer a separate yes/no question: whether a scanned
 * item has a given field value for the listed order types.
 */
package net.zensanix.database

import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.ItemLookupResult
import net.zensanix.catalog.ItemLookupResult.MultipleItemsFound
import net.zensanix.catalog.ItemLookupResult.NotFound
import net.zensanix.catalog.ItemLookupResult.OrderDetailExists
import net.zensanix.catalog.ItemLookupResult.SingleItemFound
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction

class ItemCodeLookup(private val itemUomSelector: ItemSelector,
                     val customer: Customer,
                     private val order: Order) {

    /**
     * A single reader is reused; matchesField overwrites its item on every call before resolving,
     * so it keeps the last item checked.
     */
    private val fieldReader = FieldExtractor()
    val orderType = order.type
    fun lookup(symbology: String, code: String): ItemLookupResult {
        val itemList = CatalogDatabase.openCatalog(customer, orderType).fetchAssortments(code, symbology, orderType)

        if (itemList.isEmpty()) return NotFound

        // An existing order detail for any of the scanned SKUs takes precedence
        val detail = findOrderDetail(itemList.map { item -> item.number })
        // Returning here skips selection even when several items matched, so a scan of a SKU
        // already on the order goes to that detail.
        if (detail != null) return OrderDetailExists(detail)

        return when {
            itemList.size == 1 -> SingleItemFound(itemList.first())
            else -> {
                // Attempt to match an Item based on the user-defined selection choice
                val uom = itemUomSelector.selectItem(itemList)
                if (uom != null) {
                    SingleItemFound(uom)
                } else {
                    MultipleItemsFound(itemList)
                }
            }
        }
    }

    /**
     * False for an empty field name or an order type missing from orderTypes, without touching the
     * reader; otherwise compares the resolved field string to fieldValue.
     */
    fun matchesField(orderTypes: List<String>, fieldName: String, fieldValue: String, item: Transaction): Boolean {
        return orderTypes.contains(orderType) && fieldName != "" &&
                fieldReader.apply {
                    this.item = item
                }.let { ext -> ext.resolveField(fieldName) == fieldValue }
    }

    /**
     * True when any catalog item found for the scanned code matches the field (see matchesField).
     */
    fun matchesScan(symbology: String, code: String, orderTypes: List<String>, fieldName: String, fieldValue: String): Boolean =
        CatalogDatabase.openCatalog(customer, orderType).fetchAssortments(code, symbology, orderType)
            .any { item -> matchesField(orderTypes, fieldName, fieldValue, item) }

    /**
     * SKUs are checked in list order and the first detail found wins; repeated SKUs are queried
     * again.
     */
    private fun findOrderDetail(skus: List<String>): LabelItem? {
        val orderDaoHelper = OrderDaoHelper.getInstance()
        for (sku in skus) {
            val detail = orderDaoHelper.findDetailBySku(order, sku)
            if (detail != null) return detail
        }
        return null
    }
}
