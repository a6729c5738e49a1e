/*
 * Holds one SortingProperty describing a requested sort.
 */
package net.zensanix.filter

class SortRequest(val property: SortingProperty)
