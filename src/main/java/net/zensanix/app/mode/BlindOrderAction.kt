/*
 * Opens the blind order review and edit screens, passing the customer and the order as intent
 * extras. The customer is looked up once by the order's customer id when the action is
 * constructed. If none is found, both methods show a long toast instead of starting an activity.
 */
package net.zensanix.app.mode

import android.app.Activity
import android.widget.Toast
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.activities.BlindOrderEditActivity
import net.zensanix.app.activities.BlindOrderReviewActivity
import net.zensanix.model.Customer
import net.zensanix.model.Order
import org.jetbrains.anko.intentFor

class BlindOrderAction(
  private val order: Order
) : OrderAction {

  private val customer: Customer? =
    ZensaNixApp.appComponent.customerRepository().findByCode(order.customerId)

  override fun openReview(activity: Activity) {
    // The local copy lets the nullable property smart-cast to Customer after the null check.
    val customer = customer
    if (customer == null) {
      showUnavailableToast(activity)
      return
    }
    activity.startActivity(
      activity.intentFor<BlindOrderReviewActivity>(
        "CUSTOMER" to customer,
        "order" to order
      )
    )
  }

  override fun openEdit(activity: Activity) {
    val customer = customer
    if (customer == null) {
      showUnavailableToast(activity)
      return
    }
    activity.startActivity(
      activity.intentFor<BlindOrderEditActivity>(
        "CUSTOMER" to customer,
        "ORDER" to order
      )
    )
  }

  private fun showUnavailableToast(activity: Activity) {
    Toast.makeText(activity, "Customer for this order is not available.", Toast.LENGTH_LONG).show()
  }
}
