/*
 * Loads one order for review. It fetches the order and resolves its customer, then chooses an
 * assortment source from the customer and the order type. It pairs each order line with that
 * source's lookup for its sku and sell pack, and publishes the list through reviewItems. The two
 * subjects carry no data, so observers only learn which lookup failed. isRefreshing is raised at
 * the start of loadOrder and lowered on each of its three exits.
 */
package net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.subjects.PublishSubject
import net.zensanix.app.ZensaNixApp
import net.zensanix.repository.RemoteApi
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order

class ReviewViewModel : ViewModel() {
    private val inventoryApi = ZensaNixApp.inventoryApi()
    private val packagesApi = ZensaNixApp.packagesApi()

    /**
     * Holds the assortment source chosen in the most recent successful loadOrder; it stays null
     * until a load gets past the customer step.
     */
    private var reviewRepository : RemoteApi? = null

    /**
     * Each pair is an order line with its assortment lookup result, which is null when the lookup
     * finds nothing.
     */
    val reviewItems = MutableLiveData<List<Pair<LabelItem, net.zensanix.model.Transaction?>>>()

    val deleteRequests = PublishSubject.create<Unit>()
    val submitRequests = PublishSubject.create<Unit>()

    var selectedPackage : Order? = null
    var packageDetails : Customer? = null

    var isRefreshing = false

    /**
     * Loads the order, its customer and its lines with their catalog items. A missing order emits
     * on submitRequests, a missing customer on deleteRequests.
     */
    fun loadOrder(orderId: Long) {
        isRefreshing = true
        val order = packagesApi.getOrder(orderId)
        if (order == null) {
            isRefreshing = false
            submitRequests.onNext(Unit)
            return
        }
        selectedPackage = order

        val customer = ZensaNixApp.appComponent.customerRepository().saveCustomer(order)
        if (customer == null) {
            isRefreshing = false
            deleteRequests.onNext(Unit)
            return
        }
        packageDetails = customer

        val repository = ZensaNixApp.appComponent.getCustomerAssortment(customer, order.type)
        reviewRepository = repository
        // Assigning value uses LiveData.setValue, which must be called on the main thread, so
        // loadOrder is expected to run there.
        reviewItems.value = packagesApi.getOrderDetails(order, true).map { detail ->
            detail to repository.fetchAssortment(detail.sku, detail.sellPack)
        }
        isRefreshing = false
    }
}
