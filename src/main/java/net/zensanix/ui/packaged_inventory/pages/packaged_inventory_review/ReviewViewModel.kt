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

    private var reviewRepository : RemoteApi? = null

    val reviewItems = MutableLiveData<List<Pair<LabelItem, net.zensanix.model.Transaction>>>()

    /**
     * PublishSubject keeps no value, so a request sent before anything subscribes is lost. Unit
     * means the event carries no data.
     */
    val deleteRequests = PublishSubject.create<Unit>()
    val submitRequests = PublishSubject.create<Unit>()

    var selectedPackage : Order? = null
    var packageDetails : Customer? = null

    var isRefreshing = false
}
