/*
 * Pairs a sort field with its direction; equality compares both.
 */
package net.zensanix.filter

data class SortingProperty(val sortingField: SortingField, val sortedBy: SortDirection)
