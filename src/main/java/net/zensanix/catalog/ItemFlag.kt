/*
 * Pairs a flag configuration with that flag's boolean value.
 */
package net.zensanix.catalog

data class ItemFlag(
    val config : ItemFlagConfig,
    val value : Boolean
)
