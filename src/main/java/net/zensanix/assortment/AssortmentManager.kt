/*
 * Contract for finding a customer's assortment by order type, storing timestamps and ETags, and
 * judging expiry, recent updates and customer counts over assortment lists.
 */
package net.zensanix.assortment

import net.zensanix.catalog.Assortment
import net.zensanix.model.Customer

interface AssortmentManager {
    fun findAssortment(customer: Customer, orderType: String): Assortment?
    fun saveTimestamp(assortment: String, timestamp: Long)
    fun getEtag(assortment: String): String?
    fun saveEtag(assortment: String, etag: String)
    fun getAssortments(): List<Assortment>
    fun isExpired(assortment: Assortment): Boolean
    fun filterUpdated(assortments: List<Assortment>): List<Assortment>
    fun countUniqueCodes(assortments: List<Assortment>): Int
}
