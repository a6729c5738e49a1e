/*
 * Keeps one order's lines as a list of random-weight items, loading them from the data store once
 * and keeping them current through the main-thread bus. loadOrder must run first: it sets order,
 * fills the LiveData and registers this object on the bus, and until then every handler returns
 * early. Removing a line and scanning a label both change the store and then post a
 * LabelRemovedEvent. That event comes back to orderDetailUpdated, which re-reads every line and
 * signals updateEvents.
 */
package net.zensanix.ui.random_weight.pages.manual_entry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.RandomWeightItem
import net.zensanix.catalog.toRandomWeightItem
import net.zensanix.repo.AppSettings
import net.zensanix.scan.ScanResult
import net.zensanix.helpers.MainThreadBus
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.events.LabelRemovedEvent
import net.zensanix.repository.DataStore

class ManualEntryViewModel : ViewModel() {

    val session : AppSettings = ZensaNixApp.appComponent.getAppContext()
    val repository : DataStore = ZensaNixApp.appComponent.getDataStore()

    val orderDetailsData = MutableLiveData<List<RandomWeightItem>>()
    val orderDetails : LiveData<List<RandomWeightItem>> = orderDetailsData
    var order : Order? = null

    val scanSubject = PublishSubject.create<Unit>()
    val scanEvents : Observable<Unit> = scanSubject

    private val updateSubject = PublishSubject.create<Unit>()
    val updateEvents : Observable<Unit> = updateSubject

    var loaded = false

    /**
     * Loads the order and its lines once, then listens on the bus for scans and detail changes
     * until cleared. Returns false when the order does not exist.
     */
    fun loadOrder(orderId : Long) : Boolean {
        // A second call returns true without reloading, so bus registration happens at most once
        // per instance.
        if (loaded) return true
        val order = repository.getItem(orderId) ?: return false
        this.order = order
        orderDetailsData.value = repository.getOrderDetails(order, true).map { it.toRandomWeightItem() }
        // Registration comes after order is set, so any event delivered from now on finds a
        // non-null order.
        MainThreadBus.register(this)
        loaded = true
        return true
    }

    /** Deletes the line shown by item; the posted event reloads the list. */
    fun removeItem(item : RandomWeightItem) {
        val order = this.order ?: return
        val detail = repository.getOrderDetail(item.id) ?: return
        repository.removeLabel(order, detail)
        // The handler ignores the detail carried by this event and reloads the whole list from the
        // store.
        MainThreadBus.post(LabelRemovedEvent(detail))
    }

    @Subscribe
    fun orderDetailUpdated(event : LabelRemovedEvent) {
        val order = this.order ?: return
        val details = this.repository.getOrderDetails(order, true)
        orderDetailsData.value = details.map { it.toRandomWeightItem() }
        // Emitted only after the LiveData value is set, so subscribers reacting to it already see
        // the new list.
        updateSubject.onNext(Unit)
    }

    @Subscribe
    fun onScanEvent(event : ScanResult) {
        val order = this.order ?: return;
        // The new line uses the scanned code as both sku and supplier, an empty sellPack and the
        // order id as batchId.
        val label = LabelItem();
        label.batchId = order.id;
        label.sellPack = ""
        label.sku = event.label;
        label.supplier = label.sku;
        this.repository.addOrderDetail(order, label);
        // The removal event is reused here only to trigger the same reload, which makes the
        // scanned line appear in the list.
        MainThreadBus.post(LabelRemovedEvent(label));
    }

    override fun onCleared() {
        super.onCleared()
        // The guard matches the single register call in loadOrder, so only a registered instance
        // is unregistered.
        if (loaded) MainThreadBus.unregister(this)
    }
}
