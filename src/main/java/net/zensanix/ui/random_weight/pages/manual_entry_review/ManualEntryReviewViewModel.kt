/*
 * Loads one order's lines from the data store into LiveData for the review screen. A successful
 * load happens once per instance. A missing order emits on loadFailedEvents and leaves loaded
 * false, so a later call tries the lookup again.
 */
package net.zensanix.ui.random_weight.pages.manual_entry_review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.RandomWeightItem
import net.zensanix.catalog.toRandomWeightItem
import net.zensanix.model.Order
import net.zensanix.repository.DataStore

class ManualEntryReviewViewModel : ViewModel() {

    private val repository : DataStore = ZensaNixApp.appComponent.getDataStore()

    private val orderDetailsData = MutableLiveData<List<RandomWeightItem>>()
    val orderDetails : LiveData<List<RandomWeightItem>> = orderDetailsData
    private var order : Order? = null

    private val loadFailedSubject = PublishSubject.create<Unit>()
    val loadFailedEvents : Observable<Unit> = loadFailedSubject

    private var loaded = false

    fun loadOrder(orderId : Long) {
        if (loaded) return

        val item = repository.getItem(orderId)
        // order is assigned before the null check, so a failed lookup clears any earlier value.
        this.order = item
        if (item === null) {
            loadFailedSubject.onNext(Unit)
            return
        }

        val details = this.repository.getOrderDetails(item, true)
        orderDetailsData.value = details.map { it.toRandomWeightItem() }
        // Set only on success, so a load that failed keeps being retried.
        loaded = true
    }

}
