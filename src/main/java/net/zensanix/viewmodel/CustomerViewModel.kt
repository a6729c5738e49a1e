package net.zensanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.zensanix.model.Customer
import net.zensanix.repository.CustomerRepository

/**
 * Customers matching the last search text, read from the repository off the main thread.
 * An empty search lists every customer.
 */
class CustomerViewModel(private val repository: CustomerRepository) : ViewModel() {

    class State {
        @JvmField
        val customers = MutableLiveData<List<Customer>>()
    }

    @JvmField
    val state = State()

    private var search: Disposable? = null

    fun search(text: String) {
        // A newer search replaces the one still running, so the list always follows the last text.
        search?.dispose()
        search = Single.fromCallable { repository.searchByName(text) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state.customers.value = it }, { state.customers.value = emptyList() })
    }

    override fun onCleared() {
        search?.dispose()
    }
}
