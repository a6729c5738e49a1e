/*
 * Opens the standard order review and edit screens. The customer is looked up once at
 * construction, and either method shows a long toast when none is found. Before editing, it writes
 * the shared PriceSettings code and mode ahead of starting OrderEditActivity.
 */
package net.zensanix.app.mode

import android.app.Activity
import android.widget.Toast
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.activities.OrderEditActivity
import net.zensanix.app.activities.OrderReviewActivity
import net.zensanix.helpers.PreferenceHelper
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.options.PriceSettings
import org.jetbrains.anko.intentFor

class NormalOrderAction(
  private val order: Order
) : OrderAction {

  private val repository = ZensaNixApp.appComponent.orderTypeRepository()

  private val customer: Customer? =
    ZensaNixApp.appComponent.customerRepository().findByCode(order.customerId)

  override fun openReview(activity: Activity) {
    val customer = customer
    if (customer == null) {
      showUnavailableToast(activity)
      return
    }
    activity.startActivity(
      activity.intentFor<OrderReviewActivity>(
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
    // A null or empty price-code list falls back to an empty code.
    val priceCode = repository.getPriceCodes(order.type)?.firstOrNull() ?: ""
    // These are set before startActivity, so the shared settings already hold this order type's
    // values when the edit screen opens; a type with codes ["A", "B"] yields "A".
    PriceSettings.code = priceCode
    PriceSettings.setMode(PreferenceHelper.getLockUom())

    activity.startActivity(
      activity.intentFor<OrderEditActivity>(
        "CUSTOMER" to customer,
        "ORDER" to order
      )
    )
  }

  private fun showUnavailableToast(activity: Activity) {
    Toast.makeText(activity, "Customer for this order is not available.", Toast.LENGTH_LONG).show()
  }
}
