/*
 * Wraps one order with its customer and label items for report rendering. Each LabelItem becomes a
 * ReportLine paired with the first Transaction whose number equals its sku, or with null.
 * resolveField turns a placeholder name into text: totals over those lines, the customer name, or
 * else the order's own attribute.
 */
package net.zensanix.model.batch

import java.util.Locale
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction

class ReportDocument(
    format: BatchSnapshot,
    @JvmField val order: Order,
    private val customer: Customer,
    orderDetails: List<LabelItem>,
    items: List<Transaction>
) {

    @JvmField val detailTemplate: String = format.detailTemplate
    @JvmField val masterTemplate: String = format.masterTemplate

    /**
     * Computed once during construction, from the lists as they are at that moment.
     */
    @JvmField val lines = buildLines(orderDetails, items)

    private fun buildLines(
        orderDetails: List<LabelItem>,
        items: List<Transaction>
    ): List<ReportLine> {
        return orderDetails.map { orderDetail -> ReportLine(orderDetail, findItem(items, orderDetail)) }
    }

    private fun findItem(items: List<Transaction>, orderDetail: LabelItem): Transaction? {
        // A linear search for each detail; when several transactions share a number, the first one
        // wins.
        return items.firstOrNull { it.number == orderDetail.sku }
    }

    fun resolveField(field: String): String {

        return when (field) {
            "piece_count" -> {
                var total = 0
                // Sums quantities over all lines, e.g. quantities 2 and 3 give "5".
                lines.forEach { line -> total += line.orderDetail.quantity }
                total.toString()
            }

            "linecount" -> lines.size.toString()
            "line_count" -> lines.size.toString()
            "approx_cost" -> {
                // Unmatched lines add 0.0, since lineCost returns zero for them.
                var total = 0.0
                lines.forEach { line -> total += line.lineCost() }
                // The English locale keeps the decimal separator a dot, e.g. 12.5 + 3.25 gives
                // "15.75".
                return String.format(Locale.ENGLISH, "%.2f", total)
            }

            "customer.name" -> {
                customer.getName()
            }

            else -> order.getAttribute(field) ?: ""
        }
    }
}
