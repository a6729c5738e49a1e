/*
 * One report row: a label item plus the transaction matched to it, which may be null.
 * resolveLineField reads the label item or the computed cost. resolveItemField delegates to a
 * FieldExtractor that holds the transaction.
 */
package net.zensanix.model.batch

import java.util.Locale
import net.zensanix.assortment.FieldExtractor
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction

class ReportLine(
    val orderDetail: LabelItem,
    private val item: Transaction?
) {

    private val costCalculator = FieldExtractor()
    init {
        costCalculator.item = item
    }

    fun resolveLineField(field: String): String {
        return when (field) {
            "line_cost" -> String.format(Locale.ENGLISH, "%.2f", lineCost())
            else -> orderDetail.getAttribute(field) ?: ""
        }
    }

    fun resolveItemField(field: String): String {
        // With no matched transaction, every item field shows the same message built from the item
        // description.
        return if (item == null) {
            "${orderDetail.description} is not available"
        } else {
            costCalculator.resolveField(field) ?: ""
        }
    }

    fun lineCost(): Double {
        // An unmatched line costs 0.0 even if a list price is set. Otherwise listPrice wins over
        // netAmount, e.g. quantity 4 × listPrice 2.5 = 10.0.
        return if (item == null) {
            0.0
        } else {
            val listPrice = orderDetail.listPrice
            if (listPrice != null) {
                orderDetail.quantity * listPrice
            } else {
                orderDetail.quantity * item.netAmount
            }
        }
    }
}
