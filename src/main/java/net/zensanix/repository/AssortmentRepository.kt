/*
 * Contract for finding a customer's assortment, listing all assortments, and reading or storing
 * timestamps and ETags keyed by assortment string.
 */
package net.zensanix.repository

import net.zensanix.catalog.Assortment
import net.zensanix.model.Customer

interface AssortmentRepository {
    fun findAssortment(customer: Customer, assortment: String): Assortment?
    fun saveTimestamp(asmtCode: String, timestamp: Long)
    fun getEtag(assortment: String): String?
    fun saveEtag(assortment: String, etag: String)
    fun getAssortments(): List<Assortment>
}
