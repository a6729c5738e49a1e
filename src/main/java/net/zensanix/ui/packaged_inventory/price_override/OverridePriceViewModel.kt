/*
 * Holds the price override dialog's state across configuration changes. It takes three
 * repositories from the app component when constructed. Its lateinit order data must be filled by
 * the dialog's onCreate before anything reads it. Its price and quantity fields default to null,
 * 0.0, 0, 999 and 1.
 */
package net.zensanix.ui.packaged_inventory.price_override

import androidx.lifecycle.ViewModel
import net.zensanix.app.ZensaNixApp
import net.zensanix.repository.CustomerRepository
import net.zensanix.repository.DataStore
import net.zensanix.repository.RemoteApi
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction
import net.zensanix.repo.AppSettings

class OverridePriceViewModel : ViewModel() {

    val pricingRules: AppSettings = ZensaNixApp.appComponent.apiService
    val customerRepository: CustomerRepository = ZensaNixApp.appComponent.timeProvider
    val orderRepository: DataStore = ZensaNixApp.appComponent.labelRepository

    lateinit var detail: LabelItem
    lateinit var order: Order
    lateinit var customer: Customer
    lateinit var catalogRepository: RemoteApi
    lateinit var item: Transaction
    var retailPrice: Double? = null
    var defaultPrice = 0.0
    var quantity = 0
    var maxQuantity = 999
    var minQuantity = 1
    var itemName = ""

    /**
     * Reads the lateinit order, so it throws if called before the dialog has set it.
     */
    val isRetail get() = order.priceType == Order.PriceType.RETAIL

}
