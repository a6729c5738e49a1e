/*
 * Opens the manual-entry review or edit screen for an order, passing only the order's id under the
 * INTENT_ORDER_ID extra. Unlike the other actions, it does no customer lookup and never shows a
 * toast.
 */
package net.zensanix.app.mode

import android.app.Activity
import net.zensanix.model.Order
import net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryActivity
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewActivity
import org.jetbrains.anko.intentFor

class ManualEntryOrderAction(
  private val order: Order
) : OrderAction {

  override fun openReview(activity: Activity) {
    activity.startActivity(
        activity.intentFor<ManualEntryReviewActivity>(
            "INTENT_ORDER_ID" to order.id
        )
    )
  }

  override fun openEdit(activity: Activity) {
    activity.startActivity(
        activity.intentFor<ManualEntryActivity>(
            "INTENT_ORDER_ID" to order.id
        )
    )
  }
}
