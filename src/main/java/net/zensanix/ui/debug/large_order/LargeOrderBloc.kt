/*
 * ViewModel that holds the large order screen's shared state: the order list, the generation
 * progress and a loaded flag, along with the repository and settings the activity uses. Because it
 * is a ViewModel, it outlives configuration changes.
 */
package net.zensanix.ui.debug.large_order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.zensanix.app.ZensaNixApp
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.Order

class LargeOrderBloc : ViewModel() {

    val repository = OrderDaoHelper.getInstance()
    val appSettings = ZensaNixApp.appSettings()

    sealed class LoadState {

        // count is the zero-based index of the item just inserted, and total is the number of
        // items being inserted.
        data class ItemsGenerating(val count: Int, val total: Int) : LoadState()
        object Loading : LoadState()
        object Idle : LoadState()
    }

    var loaded = false
    val ordersMutable = MutableLiveData<List<Order>>()
    val orders = ordersMutable as LiveData<List<Order>>
    val stateMutable = MutableLiveData<LoadState>()
    val state = stateMutable as LiveData<LoadState>

    override fun onCleared() {
        super.onCleared()
    }
}
