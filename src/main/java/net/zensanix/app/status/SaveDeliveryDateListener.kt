/*
 * Handles the delivery-date dialog's save button. It builds a date from the picker's year, month
 * and day and rejects anything before tomorrow with a toast naming the earliest allowed date.
 * Otherwise it stores the date as the order's printed date, saves the order and shows it in the
 * delivery-date cell.
 */
package net.zensanix.app.status

import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.Toast
import java.util.Calendar
import net.zensanix.app.R
import net.zensanix.app.customviews.SummaryCell
import net.zensanix.helpers.DateUtils2
import net.zensanix.helpers.DateUtils2.DATE_FORMAT

internal class SaveDeliveryDateListener(
        private val section: OrderSummarySection,
        private val picker: DatePicker,
        private val tomorrow: Calendar
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val selectedDate = DateUtils2.dateOf(picker.year, picker.month, picker.dayOfMonth)

        // tomorrow is the calendar captured when the dialog was opened, not when save is pressed.
        if (selectedDate.before(tomorrow.time)) {
            val string = section.activity.getString(R.string.delivery_date_invalid_message, DateUtils2.DATE_FORMAT.format(tomorrow.time))
            Toast.makeText(section.activity, string, Toast.LENGTH_LONG).show()
        } else {
            section.order.setPrintedDate(selectedDate)

            section.orderRepository.save(section.order)
            section.containerView.findViewById<SummaryCell>(R.id.cell_delivery_date).description = DATE_FORMAT.format(selectedDate)
        }
    }
}
