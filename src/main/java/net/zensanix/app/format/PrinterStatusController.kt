/*
 * Keeps a printer status row and a numeric settings field in step with PrinterManager, and lets
 * the user pick and connect a printer. Tapping iconCell checks the printing permissions and then
 * opens discovery. A chosen printer goes through PrinterTypeDialog when several types are
 * supported, and otherwise straight to connectPrinter, which connects on a background thread while
 * a progress dialog shows. Status updates from statusObservable redraw the row through
 * refreshStatus. That subscription lives in disposables, is dropped when the row detaches and is
 * renewed when it reattaches.
 */
package net.zensanix.app.format

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PortPrinter
import app.net.printing.domain.printer.PrinterConnectionException
import app.net.printing.domain.printer.PrinterStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import n25c.net.printing.ui.fragment.PrinterDiscoveryFragment
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.domain.factory.PrinterType
import net.zensanix.app.BaseTextWatcher
import net.zensanix.app.R
import net.zensanix.app.customviews.IconActionCell
import net.zensanix.app.customviews.TcpPortLayout
import net.zensanix.core.PermissionSets
import net.zensanix.database.Permissions
import net.zensanix.printing.manager.PrinterCache
import net.zensanix.printing.manager.PrinterManager
import net.zensanix.repo.AppSettings
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PrinterStatusController(private val activity: Activity, private val fragmentManager: FragmentManager, private val printerManager: PrinterManager, private val settingsManager: AppSettings) {
    /**
     * Hosts add this row to their layout. refreshStatus rewrites its title, color tint and icon.
     */
    @JvmField val iconCell = IconActionCell(activity, null)
    /**
     * Edits settingsManager.port as text. It is shown only when the current printer is a
     * PortPrinter.
     */
    @JvmField val darknessField = TcpPortLayout(activity)

    /**
     * Holds the status subscription. Its size tells the attach listener whether a subscription is
     * already active.
     */
    private val disposables = CompositeDisposable()
    init {
        iconCell.setOnClickListener {
            val permissions = PermissionSets.printingPermissions()
            // With the permissions granted, discovery starts at once. Otherwise only the system
            // permission request is shown.
            if(Permissions.hasPermissions(activity, permissions)) {
                startDiscovery()
            } else {
                ActivityCompat.requestPermissions(activity, permissions, 100)
            }
        }

        // The field is filled with the stored port before the watcher is added, so this first
        // setText does not write the value back.
        darknessField.editText.setText(settingsManager.port.toString())
        darknessField.editText.addTextChangedListener(PrinterSettingsWatcher(settingsManager))
        // Draws the row once before any status arrives, treating the printer as disconnected.
        refreshStatus(printerManager.printer, PrinterStatus.DISCONNECTED)
        // Subscribes right away so updates flow even before the first attach. observeOn moves each
        // status to the main thread because refreshStatus changes views.
        printerManager.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { refreshStatus(printerManager.printer, it) }.addTo(disposables)
        // The subscription is held only while iconCell is attached to a window.
        iconCell.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Skips subscribing again while the constructor's subscription is still live, so
                // the first attach does not double the updates. After a detach has cleared it,
                // size is 0 and a new subscription is added.
                if (disposables.size() == 0) {
                    printerManager.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { refreshStatus(printerManager.printer, it) }.addTo(disposables)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // clear disposes the held subscriptions but, unlike dispose, leaves the
                // CompositeDisposable usable for the next attach.
                disposables.clear()
            }
        })
    }

    fun startDiscovery() {
        // Each call creates a new discovery dialog. Its listener closes it before moving on to
        // type selection or to connecting.
        val discoveryFragment = PrinterDiscoveryFragment.instance()
        discoveryFragment.listener = object : PrinterDiscoveryFragment.OnPrinterSelectedListener {
            override fun onPrinterSelected(discoveredPrinter: DiscoveredPrinter) {
                discoveryFragment.dismiss()
                val supportedPrinters = settingsManager.supportedPrinterTypes
                // For example, two supported types show PrinterTypeDialog, while a single type
                // connects with that type directly. first() throws if the list is empty.
                if (supportedPrinters.size > 1) {
                    val printerTypeDialog = PrinterTypeDialog.instance(supportedPrinters)
                    printerTypeDialog.listener = PrinterTypeSelectedListener(this@PrinterStatusController, printerTypeDialog, discoveredPrinter)
                    printerTypeDialog.show(fragmentManager, "PrinterTypeSelection")
                } else {
                    connectPrinter(this@PrinterStatusController, supportedPrinters.first(), discoveredPrinter)
                }
            }
        }
        discoveryFragment.show(fragmentManager, "PrinterDiscovery")
    }

    private fun refreshStatus(printer: Printer?, status: PrinterStatus) {
        val iconView = iconCell.iconView
        val titleView = iconCell.titleView

        // A null printer overrides the status argument: the row shows not connected and the field
        // is hidden.
        if (printer == null) {
            titleView.text = activity.getString(R.string.printer_not_connected)
            titleView.setTextColor(resolveColor(android.R.color.holo_orange_dark))
            iconView.setColorFilter(resolveColor(android.R.color.holo_orange_dark))
            iconView.setImageResource(R.drawable.icon_printer_disconnected)
            darknessField.visibility = View.GONE
            return
        }

        // Only CONNECTED is shown in green. Any other status shows the printer name as available,
        // in orange.
        when (status) {
            PrinterStatus.CONNECTED -> {
                titleView.text = activity.getString(R.string.printer_name_connected, printer.name)
                titleView.setTextColor(resolveColor(android.R.color.holo_green_dark))
                iconView.setColorFilter(resolveColor(android.R.color.holo_green_dark))
                iconView.setImageResource(R.drawable.icon_printer_connected)
            }
            else -> {
                titleView.text = activity.getString(R.string.printer_name_available, printer.name)
                titleView.setTextColor(resolveColor(android.R.color.holo_orange_dark))
                iconView.setColorFilter(resolveColor(android.R.color.holo_orange_dark))
                iconView.setImageResource(R.drawable.icon_printer_disconnected)
            }
        }

        // The field applies only to a PortPrinter, so other printer kinds hide it.
        if (printer is PortPrinter) {
            darknessField.visibility = View.VISIBLE
        } else {
            darknessField.visibility = View.GONE
        }
    }

    /**
     * ContextCompat.getColor turns a color resource id into a packed color int for the activity.
     */
    private fun resolveColor(colorRes: Int): Int {
        return ContextCompat.getColor(activity, colorRes)
    }

    companion object {
        /**
         * Both the discovery listener and PrinterTypeSelectedListener use this one connect path.
         * The controller is passed in to reach its activity, manager and settings.
         */
        private fun connectPrinter(controller: PrinterStatusController, printerType: PrinterType, printer: DiscoveredPrinter) {
            val connectingDialog = ProgressDialog(controller.activity)
            connectingDialog.setMessage("Connecting to " + printer.name + "...")
            connectingDialog.isIndeterminate = true
            // The dialog is indeterminate and stays up until the finally block dismisses it.
            connectingDialog.show()
            controller.doAsync {
                try {
                    // The previous printer is read before connecting, so it can be compared with
                    // the printer the manager holds afterwards.
                    val currentPrinter = controller.printerManager.printer
                    // Pairs the chosen printer type with the port stored in settings.
                    val printerConfig = PrinterCache.PrinterConfiguration(printerType,
                            controller.settingsManager.port)
                    controller.printerManager.connect(printerConfig, printer)
                    val finalPrinter = controller.printerManager.printer

                    // If the manager now holds a different printer by equals, the old one is
                    // disconnected before the new one connects. A first connection has a null
                    // previous printer, so nothing is disconnected.
                    if (currentPrinter != finalPrinter) {
                        currentPrinter?.disconnect()
                    }

                    finalPrinter?.connect()
                } catch (e: PrinterConnectionException) {
                    // The exception message is shown as a short toast on the UI thread.
                    uiThread { Toast.makeText(controller.activity, e.message, Toast.LENGTH_SHORT).show() }
                } finally {
                    // The finally block closes the progress dialog whether the connection worked
                    // or failed.
                    uiThread { connectingDialog.dismiss() }
                }
            }
        }
    }

    private class PrinterTypeSelectedListener(private val controller: PrinterStatusController, private val dialog: PrinterTypeDialog, private val printer: DiscoveredPrinter) : PrinterTypeDialog.PrinterTypeListener {
        override fun onPrinterTypeSelected(printerType: PrinterType) {
            // The type dialog is closed before connecting. The connection then follows the same
            // path as when only one type is supported.
            dialog.dismiss()
            connectPrinter(controller, printerType, printer)
        }
    }


    private class PrinterSettingsWatcher(private val settingsManager: AppSettings) : BaseTextWatcher() {
        override fun onTextChanged(text: String?) {
            // Null or non-numeric text is ignored, so "91" stores 91, while "" or "9a" leaves the
            // port unchanged.
            val darkness = text?.toIntOrNull() ?: return
            settingsManager.port = darkness
        }
    }
}
