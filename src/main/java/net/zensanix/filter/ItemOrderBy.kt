/*
 * Builds the ORDER BY expression for item lists from a SortingProperty. Item, order and catalog
 * fields become columns prefixed I, O or C with ASC or DESC. The default field and sequence fields
 * fall back to a default taken from settings. The result is a bare clause without the ORDER BY
 * keyword.
 */
package net.zensanix.filter

import net.zensanix.filter.SortingField.CatalogField
import net.zensanix.filter.SortingField.ItemField
import net.zensanix.filter.SortingField.OrderField
import net.zensanix.repo.AppSettings

class ItemOrderBy(
    private val settingsManager: AppSettings,
    private val property: SortingProperty,
    private val orderDateFirst: Boolean
) {
    fun toSql(): String {
        return when (val sortingField = property.sortingField) {
            SortingField.DefaultSortingField -> defaultSortClause()
            else -> {
                val direction = when (property.sortedBy) {
                    SortDirection.DESCENDING -> "DESC"
                    SortDirection.ASCENDING -> "ASC"
                }
                val field = when (sortingField) {
                    is ItemField -> "I.${sortingField.field}" // Item table prefix
                    is OrderField -> "O.${sortingField.field}" // Order table prefix
                    is CatalogField -> "C.${sortingField.field}" // Catalog table prefix
                    else -> return defaultSortClause() // fields without a column here use the default order
                }
                sortClause(field, direction)
            }
        }
    }

    private fun defaultSortClause(): String {
        // Both the constructor flag and the setting must be true to sort by order date; a true
        // flag with the setting off gives "I.<default column> DESC".
        return when (orderDateFirst && settingsManager.isOrderDateSortEnabled()) {
            // orderdate carries no table prefix, unlike the other columns here.
            true -> "orderdate DESC"
            // The default order is always descending, whatever the requested direction.
            false -> "I.${settingsManager.getDefaultSortColumn()} DESC"
        }
    }

    private fun sortClause(
        field: String,
        direction: String
    ) = "$field $direction"
}
