/*
 * Kinds of sort column; the subclass decides which table prefix the clause builders put before
 * field.
 */
package net.zensanix.filter

sealed class SortingField {
    object DefaultSortingField : SortingField()
    class ItemField(val field: String) : SortingField()
    class OrderField(val field: String) : SortingField()
    class CatalogField(val field: String) : SortingField()
    class SequenceField(val field: String) : SortingField()
}
