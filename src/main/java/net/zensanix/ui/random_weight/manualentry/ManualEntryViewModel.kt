/*
 * Holds the state behind the manual entry dialog. It loads the order and optional detail once,
 * then turns a validated Item into a new or updated LabelItem in the repository. Results reach the
 * dialog only as Unit events on four streams, and every completed save also posts a
 * LabelRemovedEvent on MainThreadBus.
 */
package net.zensanix.ui.random_weight.manualentry

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import net.zensanix.app.ZensaNixApp
import net.zensanix.repository.DataStore
import net.zensanix.helpers.MainThreadBus
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.events.LabelRemovedEvent

class ManualEntryViewModel : ViewModel() {

    data class Item(val plu: String, val price: Double, val weight: Double)

    companion object {
        /**
         * Builds a fresh LabelItem tied to the order, with its id left unset; saveDetail sets the
         * id afterwards.
         */
        private fun buildDetail(item: Item, orderId: Long) = LabelItem().apply {
            val (plu, price, weight) = item
            batchId = orderId
            sellPack = ""
            sku = plu
            unitCost = price
            this.weight = weight
            // Supplier joins sku, weight and price with dashes, so PLU "123", weight 1.5 and price
            // 2.99 give "123-1.5-2.99".
            supplier = "$sku-$weight-$price"
        }
    }


    val repository: DataStore = ZensaNixApp.dataStore()

    private var initialized = false
    private var order: Order? = null
    var detail: LabelItem? = null

    // Lookup failures happen in onCreate, before the dialog subscribes, so the last one is kept
    private val orderNotFoundSubject = BehaviorSubject.create<Unit>()
    val orderNotFound: Observable<Unit> = orderNotFoundSubject
    private val itemNotFoundSubject = BehaviorSubject.create<Unit>()
    val itemNotFound: Observable<Unit> = itemNotFoundSubject
    private val savedSubject = PublishSubject.create<Unit>()
    val saved: Observable<Unit> = savedSubject
    private val resetSubject = PublishSubject.create<Unit>()
    val reset: Observable<Unit> = resetSubject

    fun initialize(orderId: Long, orderDetailId: Long?) {
        // initialize only once
        if (!initialized) {
            initialized = true

            // When the order is missing, the error event is emitted and parseArgs is skipped,
            // leaving order and detail null; later saves then return without doing anything.
            order = repository.getItem(orderId) ?: run {
                orderNotFoundSubject.onNext(Unit)
                return
            }

            parseArgs(orderDetailId)
        }
    }

    /**
     * A loaded detail means edit mode and routes to saveDetail; otherwise a new item is added.
     */
    fun saveItem(item: Item, resetAfter: Boolean) = if (detail != null) {
        saveDetail(item)
    } else {
        addItem(item, resetAfter)
    }

    private fun addItem(item: Item, resetAfter: Boolean) {
        val order = order ?: return
        val detail = buildDetail(item, order.id)

        repository.addDetail(order, detail)

        MainThreadBus.post(LabelRemovedEvent(detail))

        // With resetAfter only reset is emitted, so the dialog stays open for another entry
        // instead of dismissing.
        when (resetAfter) {
            true -> {
                resetSubject.onNext(Unit)
                return
            }
            else -> {
                savedSubject.onNext(Unit)
            }
        }

    }

    private fun saveDetail(item: Item) {
        val detail = detail ?: return
        val detailId: Long = detail.id
        val order = order ?: return
        // The rebuilt item takes the existing detail's id, which is the only value carried over
        // from the old record.
        val updatedDetail = buildDetail(item, order.id).apply { id = detailId }

        repository.updateDetail(order, updatedDetail)

        MainThreadBus.post(LabelRemovedEvent(updatedDetail))

        savedSubject.onNext(Unit)
    }

    private fun parseArgs(orderDetailId: Long?) {
        orderDetailId?.let {
            // A failed lookup leaves detail null, so a later saveItem adds a new item instead of
            // updating one.
            detail = repository.getOrderDetail(it)
            if (detail == null) {
                itemNotFoundSubject.onNext(Unit)
            }
        }
    }
}
