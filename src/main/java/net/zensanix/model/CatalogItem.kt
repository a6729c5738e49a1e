package net.zensanix.model

/**
 * A row of the items table of a catalog, read by CatalogItemCursor; it is the Transaction the
 * rest of the app uses.
 */
typealias CatalogItem = Transaction
