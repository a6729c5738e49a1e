/*
 * Drives a printer through a BluetoothTransport. Connect and disconnect publish CONNECTING or
 * DISCONNECTING, call the transport, then publish the status read back from it. Every operation
 * takes the same lock, so commands never interleave with connecting. Failures inside commands
 * refresh the published status before being rethrown as PrinterConnectionException.
 */
package n25c.net.printing.domain.printer.tsc

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterConnectionException
import app.net.printing.domain.printer.PrinterStatus

class BluetoothPrinter(
    private val deviceName: String,
    private val macAddress: String,
) : Printer {

    private val lock = Any()

    val transport : BluetoothTransport = BluetoothTransport()

    /**
     * Created without an initial value, so subscribers get nothing until the first connect or
     * disconnect; later subscribers receive the latest status.
     */
    private val statusSubject: BehaviorSubject<PrinterStatus> = BehaviorSubject.create<PrinterStatus>()

    override val name: String = "TSC Bluetooth Printer"

    override val status: Observable<PrinterStatus>
        get() = statusSubject

    override fun connect() {
        synchronized(lock) {
            // Already connected: the status is published again and the transport is not touched.
            if (currentStatus() == PrinterStatus.CONNECTED) {
                statusSubject.onNext(PrinterStatus.CONNECTED)
                return
            }
            statusSubject.onNext(PrinterStatus.CONNECTING)
            transport.connect(macAddress)
            // Publishes what the transport reports, which may be DISCONNECTED or OTHER rather than
            // CONNECTED.
            statusSubject.onNext(currentStatus())
        }
    }

    override fun disconnect() {
        synchronized(lock) {
            statusSubject.onNext(PrinterStatus.DISCONNECTING)
            transport.disconnect()
            statusSubject.onNext(currentStatus())
        }
    }

    /**
     * Maps the transport's status string: "Ready" gives CONNECTED, "-1" gives DISCONNECTED, any
     * other string gives OTHER.
     */
    private fun currentStatus(): PrinterStatus =
        when(transport.currentStatus()) {
            "Ready" -> PrinterStatus.CONNECTED
            "-1" -> PrinterStatus.DISCONNECTED
            else -> PrinterStatus.OTHER
        }

    @Throws(PrinterConnectionException::class)
    override fun write(data: String) {
        // Unlike the detect commands, no flush follows this write.
        runCommand { transport.write(data) }
    }

    @Throws(PrinterConnectionException::class)
    override fun detectBlackLine() {
        runCommand {
            transport.write("BLINEDETECT\r\n")
            transport.flush()
        }
    }

    @Throws(PrinterConnectionException::class)
    override fun detectGap() {
        runCommand {
            transport.write("GAPDETECT\r\n")
            transport.flush()
        }
    }

    // Runs the commands under the lock and reports failures as connection errors
    private fun runCommand(commands: () -> Unit) {
        synchronized(lock) {
            try {
                commands()
            } catch (e: Exception) {
                statusSubject.onNext(currentStatus())
                throw PrinterConnectionException(name, e.message)
            }
        }
    }
}
