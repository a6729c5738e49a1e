/*
 * A path is either the default or a standard one carrying an optional string.
 */
package net.zensanix.catalog

sealed class ItemPath {
    object Default : ItemPath()
    data class Standard(val path : String?) : ItemPath()
}
