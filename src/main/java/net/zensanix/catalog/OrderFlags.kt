package net.zensanix.catalog

/**
 * Not a data class, so two instances with equal flags are still unequal.
 */
class OrderFlags(val isSplitCase: Boolean, val isAddItem: Boolean)
