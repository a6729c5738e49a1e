/*
 * Small list helpers: splitting, filtering by order type, matching catalog column names,
 * prefixing, and extracting distinct values.
 */
package net.zensanix.data

import n25c.net.printing.domain.factory.PrinterType
import net.zensanix.model.AssortmentListing
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction
import net.zensanix.query.CatalogSchema

object ListUtils {
    /**
     * Splits into chunks of 999; for example, 2500 items give chunks of 999, 999 and 502.
     */
    fun <T> chunkList(list: List<T>): List<List<T>> = list.chunked(999)
    /**
     * Keeps listings whose order type equals any entry in the list, ignoring case.
     */
    @JvmStatic fun filterByOrderType(assortmentListings: List<AssortmentListing>, orderTypeList: List<String>): List<AssortmentListing> =
        assortmentListings.filter { assortment -> anyMatches(assortment.orderType, orderTypeList) }

    fun isCatalogColumn(field: String): Boolean =
        CatalogSchema.ItemColumns.columnNames.any { it.equals(field, ignoreCase = true) }

    /**
     * A null prefix returns the same list unchanged.
     */
    fun prefixEach(prefix: String?, list: List<String>): List<String> =
        when (prefix) {
            null -> list
            else -> list.map { prefix + it }
        }

    /**
     * Items whose sku is null are dropped.
     */
    @JvmStatic fun extractCodes(orderDetails: List<LabelItem>): List<String> = orderDetails.mapNotNull { it.sku }

    /**
     * Duplicates are removed, keeping first occurrences in order, so ["a","b"] plus ["b","c"]
     * gives ["a","b","c"].
     */
    fun plusList(list1: List<String>, list2: List<String>): List<String> = (list1 + list2).distinct()

    private fun anyMatches(value: String, list: List<String>): Boolean =
        list.any { it.equals(value, ignoreCase = true) }

    /**
     * Names that map to no printer type are dropped, and repeats collapse, so
     * ["Zebra","zebra","x"] gives [ZEBRA].
     */
    fun mapPrinterTypes(values: List<String>): List<PrinterType> =
        values.mapNotNull { PrinterTypeMapper.fromName(it) }.distinct()

    fun extractItemNames(items: List<Transaction>): List<String> = items.map { it.number }.distinct()
}
