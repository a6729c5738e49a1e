/*
 * Clears the order's printed date when the dialog's clear button is pressed, saves the order, and
 * blanks the delivery-date cell to match.
 */
package net.zensanix.app.status

import android.content.DialogInterface
import net.zensanix.app.R
import net.zensanix.app.customviews.SummaryCell

internal class ClearDeliveryDateListener(private val section: OrderSummarySection) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        section.order.setPrintedDate(null)

        section.orderRepository.save(section.order)
        section.containerView.findViewById<SummaryCell>(R.id.cell_delivery_date).description = ""
    }
}
