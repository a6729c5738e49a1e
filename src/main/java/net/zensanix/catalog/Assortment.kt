/*
 * Holds a customer's assortment record with its order type and last download time.
 */
package net.zensanix.catalog

data class Assortment(
    val customerId : String,
    val orderType : String,
    private val assortmentId : String,
    @JvmField val lastDownloadedTime : Long
) {

}
