/*
 * Runs Bluetooth and network discovery together and publishes results as LiveData: a new printer
 * list per find, a state per scan and a text log. rescan resets and restarts; onCleared disposes
 * subscriptions.
 */
package n25c.net.printing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.domain.discovery.PrinterDiscoverer

open class PrinterDiscoveryViewModel(private val printerDiscoverer: PrinterDiscoverer) : ViewModel() {

    val discoveredPrinters = MutableLiveData<List<DiscoveredPrinter>>()

    val bluetoothDiscoveryState = MutableLiveData<DiscoveryState>()

    val networkDiscoveryState = MutableLiveData<NetworkDiscoveryState>()

    /**
     * What discovery has done so far, one line per event.
     */
    class DiscoveryLog {
        private val entries = ArrayList<String>()
        fun add(entry: String) { entries.add(entry) }
        fun size() = entries.size
        override fun toString() = entries.joinToString("\n")
    }

    /**
     * Never cleared, so rescan keeps appending to the same log.
     */
    val log = DiscoveryLog()

    enum class DiscoveryState {
        COMPLETE, IN_PROGRESS, BLUETOOTH_DISABLED
    }

    enum class NetworkDiscoveryState {
        COMPLETE, IN_PROGRESS
    }

    /**
     * clear disposes the subscriptions but keeps the container usable, which lets rescan add new
     * ones.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Sets no IN_PROGRESS itself; a first call without rescan leaves both states null until a scan
     * ends.
     */
    fun startDiscovery() {
        log.add("Bluetooth discovery started")
        // subscribeBy's order is onError, onComplete, onNext; LiveData's value setter needs these
        // events on the main thread.
        printerDiscoverer.discoverPrinters().subscribeBy({
            log.add("Bluetooth discovery failed: ${it.message}")
            // Any error maps here, so a missing radio also reports BLUETOOTH_DISABLED.
            bluetoothDiscoveryState.value = DiscoveryState.BLUETOOTH_DISABLED
        }, {
            bluetoothDiscoveryState.value = DiscoveryState.COMPLETE
        }, {
            addPrinter(it)
        }).addTo(disposables)

        // A network error ends network discovery, so networkDiscoveryState becomes COMPLETE on failure.
        log.add("Network discovery started")
        printerDiscoverer.discoverNetworkPrinters().subscribeBy({
            log.add("Network discovery failed: ${it.message}")
            networkDiscoveryState.value = NetworkDiscoveryState.COMPLETE
        }, {
            networkDiscoveryState.value = NetworkDiscoveryState.COMPLETE
        }, {
            addPrinter(it)
        }).addTo(disposables)
    }

    /**
     * Drops the running scans and the printers found so far, then searches again.
     */
    fun rescan() {
        // Disposing first stops old scans from adding printers to the list reset below.
        disposables.clear()
        discoveredPrinters.value = ArrayList()
        bluetoothDiscoveryState.value = DiscoveryState.IN_PROGRESS
        networkDiscoveryState.value = NetworkDiscoveryState.IN_PROGRESS
        startDiscovery()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private fun addPrinter(printer: DiscoveredPrinter) {
        // Copies into a new list per find, null starting as empty; duplicate finds are kept.
        val list = ArrayList(discoveredPrinters.value.orEmpty())
        list.add(printer)
        discoveredPrinters.value = list
    }
}
