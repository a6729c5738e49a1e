/*
 * Pairs a field name with the string value resolved for it.
 */
package net.zensanix.catalog

data class FieldAlertData(
    @JvmField val field : String,
    @JvmField val value : String
) {

}
