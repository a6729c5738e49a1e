/*
 * Classifies a scanned Transaction into an OrderStatus by checking substitution, then recent
 * ordering, then the configured alert fields, and returns STANDARD when none of them applies.
 */
package net.zensanix.app

import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.OrderStatus
import net.zensanix.catalog.RecentlyOrderedAlertSetting
import net.zensanix.model.Customer
import net.zensanix.model.Transaction

class AlertEvaluator(customer: Customer, private val substitutionAlertEnabled: Boolean, private val recentlyOrderedAlertSetting: RecentlyOrderedAlertSetting, private val alertFields: List<String>) {

    /**
     * ZensaNixApp.appComponent must be set before any AlertEvaluator is constructed.
     */
    private val customerRepository = ZensaNixApp.appComponent.getCustomerRepository(customer)


    fun evaluate(item: Transaction): OrderStatus {
        // When enabled, a non-empty locale wins over all later checks; a null locale counts as
        // empty.
        if (substitutionAlertEnabled && (item.locale ?: "").isNotEmpty()) {
            return OrderStatus.SUBSTITUTION_REQUIRED
        } else if (recentlyOrderedAlertSetting.enabled) {
            // An item not reachable within the configured days falls through to the field check
            // instead of returning.
            if (customerRepository.isReachable(item.sku, recentlyOrderedAlertSetting.days)) {
                return OrderStatus.RECENTLY_ORDERED
            }
        }

        val extractor = FieldExtractor()
        extractor.item = item

        // True when any listed field resolves to non-empty text; an empty alertFields list always
        // yields STANDARD.
        val hasField = alertFields.any { !extractor.resolveField(it).isNullOrEmpty() }
        return when (hasField) {
            true -> {
                OrderStatus.FIELD_CONFIRMATION_REQUIRED
            }
            false -> {
                OrderStatus.STANDARD
            }
        }
    }
}
