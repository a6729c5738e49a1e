/*
 * Menu sort choices, each tied to a view id and a display label. They are grouped into option sets
 * for different screens and mapped to the SortingProperty that ItemOrderBy and OrderSortClause
 * turn into SQL. ORDER_DATE and the two A-Z/Z-A description options fix their own direction; the
 * others use the requested one.
 */
package net.zensanix.filter

import net.zensanix.app.R
import net.zensanix.filter.SortingField.CatalogField
import net.zensanix.filter.SortingField.DefaultSortingField
import net.zensanix.filter.SortingField.ItemField
import net.zensanix.filter.SortingField.OrderField
import net.zensanix.filter.SortingField.SequenceField

enum class SortOption(@JvmField val resId: Int, @JvmField val label: String) {

    DEFAULT(R.id.sortBy_default, "Default"),
    ORDER_DATE(R.id.sortBy_orderDate, "Recently Ordered"),
    DESCRIPTION_A_TO_Z(R.id.sortBy_descriptionAZ, "Description A-Z"),
    DESCRIPTION_Z_TO_A(R.id.sortBy_descriptionZA, "Description Z-A"),
    SKU(R.id.sortBy_sku, "SKU"),
    SEQUENCE_NUMBER(R.id.sortBy_sequenceNumber, "Sequence Number"),
    DESCRIPTION(R.id.sortBy_Description, "Description"),
    COST(R.id.sortBy_Cost, "Cost"),
    QUANTITY(R.id.sortBy_Quantity, "Quantity");

    companion object {
        @JvmStatic val basicOptions = arrayOf(DEFAULT, DESCRIPTION, COST, QUANTITY)
        val descriptionOptions =
            arrayOf(DEFAULT, DESCRIPTION_A_TO_Z, DESCRIPTION_Z_TO_A, SKU)

        val orderDateOptions =
            arrayOf(DEFAULT, ORDER_DATE, DESCRIPTION_A_TO_Z, DESCRIPTION_Z_TO_A, SKU)

        /**
         * The sequence sets drop DEFAULT and start with SEQUENCE_NUMBER.
         */
        val sequenceOptions =
            arrayOf(SEQUENCE_NUMBER, DESCRIPTION_A_TO_Z, DESCRIPTION_Z_TO_A, SKU)

        val fullOptions =
            arrayOf(SEQUENCE_NUMBER, ORDER_DATE , DESCRIPTION_A_TO_Z, DESCRIPTION_Z_TO_A, SKU)

        @JvmStatic
        fun toSortingProperty(sortOption: SortOption): SortingProperty {
            // Overload that uses ASCENDING as the direction.
            return toSortingProperty(sortOption, SortDirection.ASCENDING)
        }

        @JvmStatic
        fun toSortingProperty(sortOption: SortOption, sortOrder: SortDirection): SortingProperty {
            return when (sortOption) {
                DEFAULT ->  SortingProperty(DefaultSortingField, sortOrder)
                // A catalog field: ItemOrderBy prefixes it with C, while OrderSortClause ignores
                // it and sorts by O.id.
                ORDER_DATE -> SortingProperty(CatalogField("orderdate"), SortDirection.DESCENDING)
                DESCRIPTION_A_TO_Z -> SortingProperty(ItemField("description"), SortDirection.ASCENDING)
                DESCRIPTION_Z_TO_A -> SortingProperty(ItemField("description"), SortDirection.DESCENDING)
                SKU -> SortingProperty(ItemField("sku"), sortOrder)
                // Neither clause builder turns a SequenceField into a column, so this sorts by the
                // default clause in ItemOrderBy and by O.id in OrderSortClause.
                SEQUENCE_NUMBER -> SortingProperty(SequenceField("sequencenumber"), sortOrder)
                DESCRIPTION -> SortingProperty(ItemField("description"), sortOrder)
                // Cost sorts on the prc column of the item table.
                COST -> SortingProperty(ItemField("prc"), sortOrder)
                QUANTITY -> SortingProperty(OrderField("quantity"), sortOrder)
            }
        }
    }

}
