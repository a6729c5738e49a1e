/*
 * Drives a screen that lists an order's label details. startup loads the order, its customer and
 * an assortment source, fills ScreenState, and posts it to stateLiveData. Each edit goes through
 * orderRepository, re-reads the details with reloadDetails, publishes the state, and then reports
 * to configRepository. Barcode scans from CompatScanBus and label events from MainThreadBus are
 * handled only after a successful startup, and onCleared detaches both. The subjects tell the view
 * to finish, to reload, which SKU to show, and which (order id, detail id) pair was just added.
 */
package net.zensanix.ui.packaged_inventory.pages.packaged_inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.squareup.otto.Subscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.rxkotlin.addTo
import net.zensanix.app.CompatScanBus
import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.ItemIdentifier
import net.zensanix.helpers.MainThreadBus
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction
import net.zensanix.model.events.LabelRemovedEvent
import net.zensanix.model.events.LabelUpdatedEvent
import net.zensanix.repository.RemoteApi

open class PackagedInventoryViewModel : ViewModel() {
    /**
     * order, customer and catalogRepository are set only by a successful startup, so any method
     * that uses them before then throws.
     */
    lateinit var order: Order
    lateinit var customer: Customer
    lateinit var catalogRepository: RemoteApi

    /**
     * Holds the scan subscription, which is cleared in onCleared.
     */
    val disposables = CompositeDisposable()

    val settingsManager = ZensaNixApp.appComponent.apiService
    val customerRepository = ZensaNixApp.appComponent.timeProvider
    val orderRepository = ZensaNixApp.appComponent.labelRepository
    private val configRepository = ZensaNixApp.appComponent.syncManager

    /**
     * This stays false when startup bails out early, so a later startup call tries again.
     */
    var loaded = false
    /**
     * The same ScreenState instance is mutated and re-posted each time, so observers always
     * receive one shared object.
     */
    val state = ScreenState()
    val stateLiveData = MutableLiveData<ScreenState>()

    /**
     * These are PublishSubjects, so a signal sent before the view subscribes is lost.
     */
    val skuSubject = PublishSubject.create<String>()
    val reloadSubject = PublishSubject.create<Unit>()
    val finishSubject = PublishSubject.create<Unit>()
    val idPairSubject = PublishSubject.create<Pair<Long, Long>>()

    /**
     * Maps a SKU to its expanded flag; a SKU that is missing counts as collapsed.
     */
    val expanded = HashMap<String, Boolean>()

    /**
     * Loads the order, its customer, catalog and details once; a missing order emits on
     * finishSubject, a missing customer on reloadSubject. Scans and detail events are then handled
     * until the view model is cleared.
     */
    fun startup(orderId: Long) {
        if (loaded) return

        val order = orderRepository.getOrder(orderId)
        if (order == null) {
            finishSubject.onNext(Unit)
            return
        }
        this.order = order

        // A null result stops startup with a reload request, which leaves catalogRepository unset.
        val customer = customerRepository.saveCustomer(order)
        if (customer == null) {
            reloadSubject.onNext(Unit)
            return
        }
        this.customer = customer
        catalogRepository = ZensaNixApp.appComponent.getCustomerAssortment(customer, order.type)

        reloadDetails()
        // Assortments are fetched once per distinct SKU. For example, details with SKUs A, A and B
        // cause two fetches.
        state.details.map { it.sku }.distinct().forEach { sku ->
            state.items[sku] = catalogRepository.fetchCustomerAssortments(sku)
        }
        publishState()

        // loaded is set before registering, so onCleared unregisters exactly when registration
        // happened.
        loaded = true
        MainThreadBus.register(this)
        CompatScanBus.events.ofType(ItemIdentifier::class.java).subscribe(ScanConsumer(this)).addTo(disposables)
    }

    fun increaseDetailQuantity(orderDetail: LabelItem): Int {
        val quantity = orderDetail.quantity + 1
        updateDetailQuantity(orderDetail, quantity)
        publishState()
        configRepository.trackChange()
        return quantity
    }

    fun decreaseDetailQuantity(orderDetail: LabelItem): Int {
        // The quantity is clamped at zero: decreasing a line at 0 writes 0 again and does not
        // remove the line.
        val quantity = maxOf(orderDetail.quantity - 1, 0)
        updateDetailQuantity(orderDetail, quantity)
        publishState()
        configRepository.trackChange()
        return quantity
    }

    fun removeDetail(orderDetail: LabelItem) {
        orderRepository.removeLabel(order, orderDetail)
        reloadDetails()
        publishState()
        configRepository.trackChange()
    }

    fun updateLabelItemPackaging(orderDetail: LabelItem, sellingPack: String) {
        // This requires an assortment for the SKU and pack, because a null result throws here. The
        // unit cost is taken from that assortment before the pack is stored.
        orderDetail.unitCost = catalogRepository.fetchAssortment(orderDetail.sku, sellingPack)!!.amount
        orderDetail.sellPack = sellingPack
        orderRepository.updateDetail(orderDetail)
        reloadDetails()
        publishState()
        configRepository.trackChange()
    }

    /** Flips whether the lines of this SKU are shown expanded and returns the new state. */
    fun toggleExpand(sku: String): Boolean {
        val isExpanded = !(expanded[sku] ?: false)
        expanded[sku] = isExpanded
        return isExpanded
    }

    /**
     * Only the passed object is changed and saved. The state is neither reloaded nor re-published.
     */
    fun toggleItemField(orderDetail: LabelItem, flagIndex: Int, isEnabled: Boolean) {
        orderDetail.setFlag(flagIndex, isEnabled)
        orderRepository.updateDetail(orderDetail)
        configRepository.trackChange()
    }

    /**
     * Returns true only if the caller's object now holds the requested quantity. The check reads
     * that object, not the reloaded list. increase and decrease ignore this result and publish for
     * themselves.
     */
    fun updateDetailQuantity(
            orderDetail: LabelItem,
            quantity: Int
    ): Boolean {
        orderRepository.updateQuantity(orderDetail, quantity)
        reloadDetails()
        return orderDetail.quantity == quantity
    }

    @Subscribe
    fun onDetailUpdated(event: LabelUpdatedEvent) {
        // Only the updated label's SKU gets its assortments refetched; the cached lists for other
        // SKUs are kept.
        reloadDetails()
        state.items[event.label.sku] = catalogRepository
                .fetchCustomerAssortments(event.label.sku)

        publishState()
    }

    @Subscribe
    fun onDetailDeleted(event: LabelRemovedEvent) {
        reloadDetails()
        publishState()
    }

    fun reloadDetails() {
        // Replaces the whole details list rather than merging, so earlier references to the old
        // list go stale.
        state.details = orderRepository.getOrderDetails(order, true)
    }

    /**
     * setValue on MutableLiveData must be called on the main thread.
     */
    fun publishState() {
        stateLiveData.value = state
    }

    private fun matchesAnySku(detail: LabelItem, skus: List<String>): Boolean {
        // Case-insensitive, so a scanned number "ab1" matches a detail with SKU "AB1".
        return skus.any { it.equals(detail.sku, ignoreCase = true) }
    }

    override fun onCleared() {
        super.onCleared()

        if (loaded) MainThreadBus.unregister(this)
        disposables.clear()
    }

    /**
     * The private primary constructor means instances start empty. details is swapped out whole,
     * while items is mutated in place.
     */
    class ScreenState private constructor(
            var details: MutableList<LabelItem>,
            val items: MutableMap<String, List<Transaction>>
    ) {
        constructor() : this(mutableListOf(), hashMapOf())
    }

    class ScanConsumer(private val viewModel: PackagedInventoryViewModel) : Consumer<ItemIdentifier> {
        /**
         * Any identifier other than Barcode is ignored.
         */
        override fun accept(value: ItemIdentifier) {
            if (value is ItemIdentifier.Barcode) {
                viewModel.handleItemScan(value)
            }
        }
    }

    /**
     * Tries the cases in order: bump an existing line, add a "Unit" line for an unknown code, or
     * add the first assortment found. Example: if code 123 returns assortments numbered X and a
     * detail with SKU "x" exists, that detail goes from 2 to 3 and only skuSubject emits.
     */
    private fun handleItemScan(identifier: ItemIdentifier.Barcode) {
        val assortments = catalogRepository.fetchAssortments(
                identifier.code, identifier.symbology, order.type
        )

        val matchedSkus = assortments.map { it.number }.distinct()

        // Prefer a detail matching one of the scanned assortments, then one with the raw code as SKU
        val existingDetail = state.details.find {
            matchesAnySku(it, matchedSkus)
        } ?: state.details.find {
            it.sku == identifier.code
        }

        // An existing line gets no idPairSubject emission, because no detail was added.
        if (existingDetail != null) {
            orderRepository.updateQuantity(
                    existingDetail,
                    existingDetail.quantity + 1
            )
            reloadDetails()
            publishState()

            skuSubject.onNext(existingDetail.sku)

            configRepository.trackChange()
            return
        }

        // With no catalog match, a one-unit line is added that uses the raw code as its SKU.
        if (assortments.isEmpty()) {
            val detail = LabelItem().apply {
                batchId = order.id
                quantity = 1

                sellPack = "Unit"
                sku = identifier.code
            }

            val addedDetail = orderRepository.addDetail(order, detail)
            reloadDetails()
            publishState()

            skuSubject.onNext(identifier.code)
            idPairSubject.onNext(Pair(order.id, addedDetail.id))

            configRepository.trackChange()
            return
        }

        // When several assortments match, the first one becomes the new line.
        val item = assortments.first()
        val addedDetail = orderRepository.addDetail(order, item)
        reloadDetails()
        // Caches this scan's assortments under the item number, instead of fetching them with
        // fetchCustomerAssortments.
        state.items[item.number] = assortments
        publishState()

        skuSubject.onNext(item.number)
        idPairSubject.onNext(Pair(order.id, addedDetail.id))

        // A newly added catalog line is reported with trackEntry, where every other change uses
        // trackChange.
        configRepository.trackEntry()
    }
}
