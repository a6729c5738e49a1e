/*
 * Chooses the OrderAction that handles an order by looking up the selling mode for the order's
 * type.
 */
package net.zensanix.app.mode

import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.SellingMode
import net.zensanix.model.Order

object OrderActionFactory {

  fun forOrder(order: Order): OrderAction {
    // The mode is looked up on every call, so each action reflects the repository at that moment.
    val mode = ZensaNixApp.appComponent.orderTypeRepository().getSellingMode(order.type)
    // Orders without a known selling mode use the normal order screens
    return when (mode) {
        SellingMode.PACKAGED -> PackagedOrderAction(order)
        SellingMode.RANDOM -> ManualEntryOrderAction(order)
        SellingMode.NORMAL -> NormalOrderAction(order)
        SellingMode.BLIND -> BlindOrderAction(order)
        null -> NormalOrderAction(order)
        else -> NormalOrderAction(order)
    }
  }
}
