/*
 * Identifies an item by a barcode with its symbology, by SKU or by name, as a closed set of cases.
 */
package net.zensanix.catalog

sealed class ItemIdentifier {
    class Barcode(val code : String, val symbology: String) : ItemIdentifier()

    class ItemSku(private val name: String) : ItemIdentifier()

    class ItemName(private val name: String) : ItemIdentifier()
}
