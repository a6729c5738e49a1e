/*
 * Builds an alert for an order that cannot be edited because it has earlier send attempts. It
 * offers either opening the order and customer in review mode or going back to the order list. It
 * returns an unshown builder, so the caller has to show it.
 */
package net.zensanix.app.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import net.zensanix.app.activities.MainActivity
import net.zensanix.app.activities.OrderReviewActivity
import net.zensanix.model.Customer
import net.zensanix.model.Order
import org.jetbrains.anko.intentFor

class OrderLockedDialogFactory(val activity: Activity) {

    fun createLockedDialog(order: Order, customer: Customer): AlertDialog.Builder {
        return AlertDialog.Builder(activity)
                .setTitle("Order can not be edited")
                .setMessage("This order has previous send attempts, editing has been locked.")
                .setNeutralButton("Open in review mode", DialogInterface.OnClickListener { p0, p1 ->
                    val intent = activity.intentFor<OrderReviewActivity>("order" to order, "CUSTOMER" to customer).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                })
                .setNegativeButton("Return to order list", DialogInterface.OnClickListener { p0, p1 ->
                    val intent = activity.intentFor<MainActivity>()
                    // CLEAR_TOP finishes the activities above an existing MainActivity, so the
                    // user lands back on the list instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                })
    }


}
