/*
 * Gives OrderPricing one shared apiClient obtained from OrderDaoHelper.getInstance().
 */
package net.zensanix.loading

import net.zensanix.dao.impls.OrderDaoHelper

internal object Services {

    @JvmStatic
    val apiClient = OrderDaoHelper.getInstance()
}
