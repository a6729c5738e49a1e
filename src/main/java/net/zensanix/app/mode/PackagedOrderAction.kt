/*
 * Routes packaged-inventory orders to their review and edit screens, and offers a dialog for
 * choosing a cost or retail price type. Review always opens and passes the order itself. Edit
 * first needs a customer found by the order's customer id at construction; otherwise it shows a
 * long toast. pickPricingType lists the two price types by enum name.
 */
package net.zensanix.app.mode

import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.adapters.TextListAdapter
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryActivity
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.PackagedInventoryReviewActivity
import org.jetbrains.anko.intentFor

class PackagedOrderAction(
  private val order: Order
) : OrderAction {

  private val repository = ZensaNixApp.appComponent.orderTypeRepository()

  private val customer: Customer? =
    ZensaNixApp.appComponent.customerRepository().findByCode(order.customerId)

  private val packagedInventory = OrderDaoHelper.getInstance()

  override fun openReview(activity: Activity) {
    activity.startActivity(
        activity.intentFor<PackagedInventoryReviewActivity>(
            "PARAM_ORDER_ID" to order
        )
    )
  }

  override fun openEdit(activity: Activity) {
    val customer = customer
    if (customer == null) {
      Toast.makeText(activity, "Customer for this order is not available.", Toast.LENGTH_LONG).show()
      return
    }

    activity.startActivity(activity.intentFor<PackagedInventoryActivity>(
        "PARAM_ORDER" to order
    ))
  }

  companion object {
    fun pickPricingType(
        activity: Activity,
        customer: Customer,
        onTypeSelected: (Order.PriceType) -> Any?
    ) {
      val items = listOf(
          Order.PriceType.COST,
          Order.PriceType.RETAIL
      )
      val adapter = TextListAdapter<Order.PriceType>(activity).apply {
        textProvider = { pricingEnum -> pricingEnum.name }
        this.items = items
      }

      val dialog = AlertDialog.Builder(activity)
          .setTitle("Select Packaged Inventory type")
          .setAdapter(adapter, null)
          .show()

      // This is set after show() because it needs the created dialog: it dismisses the dialog
      // first, then passes the chosen type to the callback.
      adapter.clickHandler = {
        dialog.dismiss()
        onTypeSelected(it)
      }
    }
  }
}
