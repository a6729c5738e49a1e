/*
 * Builds the comma-separated ORDER BY terms for an order's detail list. Priority terms come first.
 * One puts rows with a substituteItem on top when the order is unsent and valid for its customer.
 * Then each field alert from settings adds a term that ranks rows with an unconfirmed alert value
 * higher. The chosen sort field always comes last.
 */
package net.zensanix.filter

import net.zensanix.repository.CustomerRepository
import net.zensanix.filter.SortingField.ItemField
import net.zensanix.filter.SortingField.OrderField
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings

class OrderSortClause(
    private val settingsManager: AppSettings,
    private val userRepository: CustomerRepository,
    private val order: Order,
    private val property: SortingProperty
) {
    fun toSql(): String {
        val field = when (val sortingField = property.sortingField) {
            is ItemField -> "C.${sortingField.field}"
            is OrderField -> "O.${sortingField.field}" // Order table prefix
            else -> null
        }
        val direction = when (property.sortedBy) {
            SortDirection.DESCENDING -> "DESC"
            SortDirection.ASCENDING -> "ASC"
        }

        val orderMatchesCustomer = !order.isSent && userRepository.isValid(order)
        val fieldAlertsEnabled = settingsManager.getFieldAlerts(order.type)

        val priorityClauses = mutableListOf<String>()
        if (orderMatchesCustomer) { priorityClauses.add(byPriority("C.substituteItem")) }
        fieldAlertsEnabled
            .map { alert ->
                "CASE WHEN C.$alert IS NOT NULL " +
                        "AND (O.field_alert_confirmed IS NULL OR O.field_alert_confirmed = 0) " +
                        "THEN 1 ELSE 0 END"
            }
            .mapTo(priorityClauses) { "$it DESC" }

        val orderByField = when (field) {
            null -> "O.id $direction"
            else -> "$field $direction"
        }
        priorityClauses += orderByField
        // With one alert "note", an unsent valid order and quantity ascending: "C.substituteItem
        // IS NOT NULL DESC,CASE WHEN C.note ... END DESC,O.quantity ASC".
        return priorityClauses.joinToString(",")
    }

    private fun byPriority(fieldName: String): String = "$fieldName IS NOT NULL DESC"

}
