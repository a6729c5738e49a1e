/*
 * Configures a numbered flag and derives the name it is shown under.
 */
package net.zensanix.catalog

data class ItemFlagConfig(
    @JvmField val index : Int,
    val shortName : String?,
    val longName : String?,
    val enabled : Boolean
) {
    /**
     * The long name wins, then the short name; if both are null, index 3 gives "Flag 3".
     */
    @JvmField val displayName = longName ?: shortName ?: "Flag ${index}"
}
