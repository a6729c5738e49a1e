/*
 * Shows a dialog that runs printer discovery through a PrinterDiscoveryViewModel and reports the
 * user's pick to listener. onCreate installs a discoverer factory in the companion before asking
 * ViewModelProviders for the view model, because viewModelFactory calls that lambda. onStart wires
 * the rescan button, the list and three LiveData observers. updateMessage combines the Bluetooth
 * and network states into a spinner and status text. Once both states have finished, it switches
 * to a pluralised count of the listed printers.
 */
package n25c.net.printing.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.dialog_printer_discovery.*
import n25c.net.printing.R
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.domain.discovery.PrinterDiscoverer
import n25c.net.printing.ui.adapter.PrinterListAdapter
import n25c.net.printing.dialog.DialogSize.PercentSize
import n25c.net.printing.dialog.applySize
import n25c.net.printing.viewmodel.PrinterDiscoveryViewModel

/**
 * A dialog fragment that displays the state of the printer discovery process, along with the
 * list of printers discovered so far. Users may restart discovery or may pick a printer to be
 * passed back through [listener].
 */
class PrinterDiscoveryFragment : DialogFragment() {
    private lateinit var viewModel : PrinterDiscoveryViewModel
    private lateinit var adapter: PrinterListAdapter
    private lateinit var strings: DiscoveryStrings

    /**
     * Resolves the status strings once for each onCreate, using the fragment's context.
     */
    private class DiscoveryStrings(context: Context) {
        val bluetoothDisabledText = context.getString(R.string.bluetooth_radio_disabled)
        val bluetoothSearchingText = context.getString(R.string.finding_bluetooth_printers)
        val networkSearchingText = context.getString(R.string.finding_network_printers)
        val bluetoothCompleteText = context.getString(R.string.bluetooth_discovery_complete)
        val networkCompleteText = context.getString(R.string.network_discovery_complete)
    }

    /**
     * Set by the host. While it is null, selections are ignored.
     */
    var listener : OnPrinterSelectedListener? = null

    /**
     * Handler for when a printer is picked by the user from this fragment
     */
    interface OnPrinterSelectedListener {
        fun onPrinterSelected(printer: DiscoveredPrinter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                         savedInstanceState: Bundle?): View? {
        // Removes the dialog's title bar before the inflated layout becomes its content.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_printer_discovery, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        strings = DiscoveryStrings(context!!)
        adapter = PrinterListAdapter(context!!)
        val appContext = context!!.applicationContext
        // Passes the application context, so the discoverer kept inside the view model holds no
        // reference to this fragment's context.
        printerDiscovererFactory = { PrinterDiscoverer(appContext) }
        // This must follow the assignment above, because the factory reads
        // printerDiscovererFactory, which is lateinit. A view model that is already retained is
        // returned without calling the factory again.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PrinterDiscoveryViewModel::class.java)

        // Starts discovery only while the view model's log holds at most one entry. A retained
        // view model whose log has grown is therefore not restarted.
        if (viewModel.log.size() <= 1) {
            viewModel.startDiscovery()
        }
    }

    override fun onStart() {
        super.onStart()

        val window = dialog!!

        // Applies the 0.9 and 0.7 PercentSize values through applySize each time the fragment
        // starts.
        window.applySize(PercentSize(0.9f), PercentSize(0.7f))

        button_rescan.setOnClickListener {
            viewModel.rescan()
        }

        list_discovered_printers.apply {
            adapter = this@PrinterDiscoveryFragment.adapter

            // Called when a printer is selected in the list
            setOnItemClickListener { parent, _, position, _ ->
                val selectedPrinter = parent.getItemAtPosition(position) as DiscoveredPrinter
                // The dialog is not dismissed here, so what follows a pick is left to the
                // listener.
                listener?.onPrinterSelected(selectedPrinter)
            }
        }

        // Re-publish data to the UI
        viewModel.discoveredPrinters.removeObservers(this)
        // Observers tied to this fragment are only removed when it is destroyed. Clearing them
        // first keeps repeated onStart calls from stacking duplicate observers.
        viewModel.bluetoothDiscoveryState.removeObservers(this)
        viewModel.networkDiscoveryState.removeObservers(this)
        viewModel.discoveredPrinters.observe(this, Observer {
            (it ?: ArrayList()).let{
                // A null value from discoveredPrinters is shown as an empty list.
                adapter.printers = it
                adapter.notifyDataSetChanged()
            }
        })
        // Update the UI when discovery state has changed
        viewModel.bluetoothDiscoveryState.observe(this, Observer { updateMessage()} )
        viewModel.networkDiscoveryState.observe(this, Observer { updateMessage()} )

        // Refresh UI
        updateMessage()
    }

    private fun updateMessage() {
        // A state not yet published counts as in progress. The spinner therefore stays visible
        // until both LiveData hold a finished value.
        val bluetoothState = viewModel.bluetoothDiscoveryState.value ?: PrinterDiscoveryViewModel.DiscoveryState.IN_PROGRESS
        val networkState = viewModel.networkDiscoveryState.value ?: PrinterDiscoveryViewModel.NetworkDiscoveryState.IN_PROGRESS

        // Update the progress indicator visibility
        progress.visibility = if (bluetoothState.isFinished && networkState.isFinished) View.GONE else View.VISIBLE
        // Update the text message
        text_discovery_message.text =
                if (bluetoothState.isFinished && networkState.isFinished)
                    // adapter.count both selects the plural form and fills the number, e.g. 3
                    // printers picks the quantity form for 3 and formats it with 3.
                    context!!.resources.getQuantityString(R.plurals.printer_discovery_complete, adapter.count, adapter.count)
                else
                    "${bluetoothState.statusText}\n${networkState.statusText}"
    }

    companion object {
        /**
         * Creates the view model with a discoverer from [printerDiscovererFactory]
         */
        private val viewModelFactory = object : ViewModelProvider.Factory {
            // Ignores modelClass and always builds a PrinterDiscoveryViewModel with a fresh
            // discoverer, so the unchecked cast fits only that class.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val discoverer = printerDiscovererFactory()
                return PrinterDiscoveryViewModel(discoverer) as T
            }
        }

        /**
         * Shared by all instances and reassigned in every onCreate. Reading it before any onCreate
         * throws UninitializedPropertyAccessException.
         */
        lateinit var printerDiscovererFactory: () -> PrinterDiscoverer

        /**
         * Plain constructor call, so listener must be set separately.
         */
        fun instance() = PrinterDiscoveryFragment()
    }

    /**
     * Maps each Bluetooth discovery state to the text resolved in strings.
     */
    private val PrinterDiscoveryViewModel.DiscoveryState.statusText: String
        get() = when (this) {
            PrinterDiscoveryViewModel.DiscoveryState.IN_PROGRESS -> strings.bluetoothSearchingText
            PrinterDiscoveryViewModel.DiscoveryState.BLUETOOTH_DISABLED -> strings.bluetoothDisabledText
            PrinterDiscoveryViewModel.DiscoveryState.COMPLETE -> strings.bluetoothCompleteText
        }

    /**
     * BLUETOOTH_DISABLED counts as finished, so a disabled radio does not keep the spinner
     * visible.
     */
    private val PrinterDiscoveryViewModel.DiscoveryState.isFinished: Boolean
        get() = this != PrinterDiscoveryViewModel.DiscoveryState.IN_PROGRESS

    /**
     * Network discovery has no disabled case, so only two texts are possible.
     */
    private val PrinterDiscoveryViewModel.NetworkDiscoveryState.statusText: String
        get() = when (this) {
            PrinterDiscoveryViewModel.NetworkDiscoveryState.IN_PROGRESS -> strings.networkSearchingText
            PrinterDiscoveryViewModel.NetworkDiscoveryState.COMPLETE -> strings.networkCompleteText
        }

    /**
     * Only COMPLETE counts as finished for the network search.
     */
    private val PrinterDiscoveryViewModel.NetworkDiscoveryState.isFinished: Boolean
        get() = this != PrinterDiscoveryViewModel.NetworkDiscoveryState.IN_PROGRESS
}
