package net.zensanix.model

/**
 * A row of the upcs table of a catalog: one of the UPCs of a sku.
 */
data class UpcMapping(val sku: String, val upc: String)
