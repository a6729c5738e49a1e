/*
 * Turns the Zebra SDK's callback discovery into RxJava streams: each call builds a PublishSubject
 * and a DiscoveryHandler that maps found printers to onNext, the finish call to onComplete and an
 * error status to onError. Results are converted to DiscoveredPrinter tagged with the scan's
 * connection type.
 */
package n25c.net.printing.domain.discovery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer
import com.zebra.sdk.printer.discovery.DiscoveryHandler
import com.zebra.sdk.printer.discovery.`a_2$1`
import com.zebra.sdk.printer.discovery.internal.f
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.zebra.sdk.printer.discovery.DiscoveredPrinter as ZebraDiscoveredPrinter

class PrinterDiscoverer(private val context: Context) {

    fun discoverPrinters(): Observable<DiscoveredPrinter> {
        val subject = PublishSubject.create<DiscoveredPrinter>()

        val callback = object : DiscoveryHandler {
            override fun discoveryError(status: String) {
                // status becomes the exception message that PrinterDiscoveryViewModel writes to
                // its log.
                subject.onError(Exception(status))
            }

            override fun discoveryFinished() {
                subject.onComplete()
            }

            override fun foundPrinter(printer: ZebraDiscoveredPrinter) {
                subject.onNext(printer.toDiscoveredPrinter(ConnectionType.BLUETOOTH))
            }
        }

        val filter = `a_2$1`()
        val adapter = BluetoothAdapter.getDefaultAdapter()

        // A missing or disabled radio fails the stream without starting any scan; the view model
        // turns either case into BLUETOOTH_DISABLED.
        when {
            adapter == null -> {
                callback.discoveryError("No bluetooth radio found")
            }
            !adapter.isEnabled -> {
                callback.discoveryError("Bluetooth radio is currently disabled")
            }
            else -> {
                if (adapter.isDiscovering) {
                    adapter.cancelDiscovery()
                }
                val discoverer = BluetoothDiscoverer(context.applicationContext, callback, filter)
                // c and d are passed to registerReceiver below, so they must be assigned before
                // those calls.
                discoverer.c = discoverer.b_2()
                discoverer.d = discoverer.a_3()

                // The discoverer's receivers listen for found devices, the end of discovery and radio state changes
                val connectionFilter = IntentFilter(BluetoothDevice.ACTION_FOUND)
                val discoveryReceiverFilter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                val stateFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                discoverer.a.registerReceiver(discoverer.c, connectionFilter)
                discoverer.a.registerReceiver(discoverer.c, discoveryReceiverFilter)
                discoverer.a.registerReceiver(discoverer.d, stateFilter)
                // Receivers are registered before discovery starts so no found-device broadcast
                // arrives unheard.
                BluetoothAdapter.getDefaultAdapter().startDiscovery()
            }
        }

        // Errors raised in the branches above have already terminated the subject; PublishSubject
        // still hands that error to any later subscriber.
        return subject
    }

    fun discoverNetworkPrinters(): Observable<DiscoveredPrinter> {
        val subject = PublishSubject.create<DiscoveredPrinter>()

        val callback = object : DiscoveryHandler {

            override fun discoveryError(status: String) {
                subject.onError(Exception(status))
            }

            override fun discoveryFinished() {
                subject.onComplete()
            }

            override fun foundPrinter(printer: ZebraDiscoveredPrinter) {
                subject.onNext(printer.toDiscoveredPrinter(ConnectionType.NETWORK))
            }
        }
        // Results reach the subject only through callback, which is handed to f().a here.
        f().a(callback)

        return subject
    }

    private fun ZebraDiscoveredPrinter.toDiscoveredPrinter(type: ConnectionType): DiscoveredPrinter {
        // A missing FRIENDLY_NAME entry falls back to the fixed name; the SDK's address is stored
        // as macAddress for both connection types.
        val name = discoveryDataMap["FRIENDLY_NAME"] as String?
        return DiscoveredPrinter(
            name = name ?: "Unknown Name",
            macAddress = address,
            connection = type
        )
    }
}
