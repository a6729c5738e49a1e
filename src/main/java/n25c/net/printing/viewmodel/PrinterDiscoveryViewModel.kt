package n25c.net.printing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.domain.discovery.PrinterDiscoverer

/**
 * Merges Bluetooth and network results into one printer list.
 */
open class PrinterDiscoveryViewModel(private val printerDiscoverer: PrinterDiscoverer) : ViewModel() {

    val discoveredPrinters = MutableLiveData<List<DiscoveredPrinter>>()

    val state = MutableLiveData<DiscoveryState>()

    val scanState = MutableLiveData<ScanState>()

    enum class DiscoveryState {
        COMPLETE, IN_PROGRESS, BLUETOOTH_DISABLED
    }

    enum class ScanState {
        COMPLETE, IN_PROGRESS
    }

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each call adds new subscriptions; earlier ones keep emitting until onCleared.
     */
    fun startDiscovery() {
        // Every Bluetooth error, including a missing radio, shows as BLUETOOTH_DISABLED.
        printerDiscoverer.discoverPrinters().subscribeBy({
            state.value = DiscoveryState.BLUETOOTH_DISABLED
        }, {
            state.value = DiscoveryState.COMPLETE
        }, {
            addPrinter(it)
        }).addTo(disposables)

        // Network errors are ignored, so scanState is left unchanged on failure.
        printerDiscoverer.discoverNetworkPrinters().subscribeBy({}, {
            scanState.value = ScanState.COMPLETE
        }, {
            addPrinter(it)
        }).addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription added in startDiscovery.
        disposables.clear()
    }

    /**
     * Copies the list so observers get a new instance; duplicates are not filtered.
     */
    private fun addPrinter(printer: DiscoveredPrinter) {
        val list = ArrayList(discoveredPrinters.value.orEmpty())
        list.add(printer)
        // setValue must run on the main thread.
        discoveredPrinters.value = list
    }
}
