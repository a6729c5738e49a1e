/*
 * Passes storage calls straight to AssortmentRepository and works out expiry, update filtering and
 * customer counts itself from AppSettings and each assortment's lastDownloadedTime, reading the
 * settings again on every call.
 */
package net.zensanix.assortment

import net.zensanix.catalog.Assortment
import net.zensanix.repository.AssortmentRepository
import net.zensanix.helpers.DateUtils
import net.zensanix.model.Customer
import net.zensanix.repo.AppSettings

class AssortmentManagerImpl
constructor(private val settings: AppSettings, private val repository: AssortmentRepository) : AssortmentManager {

    override fun findAssortment(customer: Customer, orderType: String) = repository.findAssortment(customer, orderType)

    override fun saveTimestamp(assortment: String, timestamp: Long) {
        repository.saveTimestamp(assortment, timestamp)
    }

    override fun getEtag(assortment: String) = repository.getEtag(assortment)

    override fun saveEtag(assortment: String, etag: String) {
        repository.saveEtag(assortment, etag)
    }

    override fun getAssortments() = repository.getAssortments()

    // An assortment is expired when downloaded at or before the cutoff expiryDays ago; with 7, one
    // fetched 8 days ago is expired.
    override fun isExpired(assortment: Assortment): Boolean {
        val expiryDays = settings.expiryDays
        // Zero days turns expiry off, so nothing is ever reported expired.
        if (expiryDays == 0) return false

        val expiryDate = DateUtils.millisDaysAgo(expiryDays)
        return assortment.lastDownloadedTime <= expiryDate
    }

    override fun filterUpdated(assortments: List<Assortment>): List<Assortment> {
        // Compares against the start of the lastUpdated day, so anything downloaded later that
        // same day passes; a download exactly at midnight does not.
        val lastUpdateDay = DateUtils.startOfDay(settings.lastUpdated)

        return assortments.filter { assortment ->
            assortment.lastDownloadedTime > lastUpdateDay.time
        }
    }

    // Counts distinct customerId values, so two assortments of one customer count once.
    override fun countUniqueCodes(assortments: List<Assortment>): Int {
        return assortments.groupBy {
            it.customerId
        }.size
    }
}
