/*
 * Runs a printer through a b_2 from the ConnectionFactory and an f built during connect. Connect
 * probes any existing connection, reopens or recreates it when the probe fails, then picks CPCL or
 * ZPL from the name the printer reports. Write and the detect methods need that f, so they work
 * only after a successful connect; disconnect clears both fields so the next connect starts over.
 */
package n25c.net.printing.domain.printer.zebra

import com.zebra.sdk.a.a.a_2
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.comm.b_2
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException
import com.zebra.sdk.printer.c
import com.zebra.sdk.printer.f
import com.zebra.sdk.printer.internal.m
import com.zebra.sdk.printer.internal.n
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale

import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterConnectionException
import app.net.printing.domain.printer.PrinterStatus

abstract class ZebraPrinter(
    private val deviceName: String,
    private val connectionFactory: ConnectionFactory,
) : Printer {

    /**
     * Null until the first connect and again after disconnect.
     */
    private var connection: b_2? = null
    /**
     * Null before connect, so a write then fails in requirePrinter and surfaces as
     * PrinterConnectionException.
     */
    private var printer: f? = null

    private val lock = Any()

    private val statusSubject: BehaviorSubject<PrinterStatus> = BehaviorSubject.create<PrinterStatus>()

    override val status: Observable<PrinterStatus>
        get() = statusSubject

    override fun disconnect() {
        synchronized(lock) {
            statusSubject.onNext(PrinterStatus.DISCONNECTING)
            connection?.b()
            connection = null
            printer = null
            statusSubject.onNext(PrinterStatus.DISCONNECTED)
        }
    }

    @Throws(PrinterConnectionException::class)
    override fun connect() {
        synchronized(lock) {
            statusSubject.onNext(PrinterStatus.CONNECTING)
            try {
                // On the first call connection is null, so requireConnection throws,
                // verifyConnection wraps it, and the catch below builds the connection.
                verifyConnection()
                statusSubject.onNext(PrinterStatus.CONNECTED)
            } catch (e: PrinterConnectionException) {
                if (connection == null) {
                    connection = createConnection()
                }
                // Reuses the existing connection first; if opening or probing fails, a new one
                // replaces it and failures of that second attempt propagate.
                try {
                    openConnection()
                    verifyConnection()
                } catch (e: PrinterConnectionException) {
                    connection = createConnection()
                    openConnection()
                    verifyConnection()
                }
                val conn = requireConnection()
                // The language stays ZPL unless the reported name starts with one of these
                // entries.
                val languages = a_2.a
                var language = c.ZPL
                // When conn.c() is false, a ConnectionException is thrown instead.
                if (conn.c()) {
                    // The printer language is derived from the application name the printer reports
                    val timeout = 10
                    var applName = ""
                    var numTries = 0
                    // Queries up to 10 times until a non-empty name arrives; two empty replies
                    // then a name stop the loop after 3 tries.
                    while (applName.isEmpty() && numTries < timeout) {
                        applName = com.zebra.sdk.printer.d.a("appl.name", conn)
                        numTries++
                    }
                    // One more query always follows; a non-empty reply replaces the looped value,
                    // an empty one keeps it.
                    val lastApplName = com.zebra.sdk.printer.d.a("appl.name", conn)
                    if (lastApplName.isNotEmpty()) {
                        applName = lastApplName
                    }
                    if (applName.isEmpty()) {
                        throw ZebraPrinterLanguageUnknownException("")
                    }
                    var foundLanguage = false
                    if (languages != null) {
                        for (l in languages.indices) {
                            // Case-insensitive prefix match in the default locale; null or empty
                            // entries are skipped.
                            if (!languages[l].isNullOrEmpty() && applName.uppercase(Locale.getDefault())
                                    .startsWith(languages[l].uppercase(Locale.getDefault()))
                            ) {
                                foundLanguage = true
                                break
                            }
                        }
                    }
                    if (foundLanguage) {
                        language = c.CPCL
                    }
                    // Only ZPL or CPCL can reach here, so CPCL takes the m branch and ZPL the n
                    // branch.
                    printer = if (language == c.CPCL || language == c.LINE_PRINT) {
                        m(conn, language)
                    } else {
                        n(conn)
                    }
                    runCommand {
                        // The lock is already held; re-entering it in runCommand works because JVM
                        // monitors are reentrant.
                        requirePrinter().a("! U1 setvar \"device.languages\" \"zpl\" \"cpcl\"")
                    }
                    statusSubject.onNext(PrinterStatus.CONNECTED)
                } else {
                    throw ConnectionException("Connection is not open.")
                }
            }
        }
    }

    private fun createConnection(): b_2 =
        connectionFactory.create()

    /**
     * Does nothing while connection is null.
     */
    private fun openConnection() {
        try {
            connection?.a()
        } catch (e: ConnectionException) {
            throw PrinterConnectionException(name, e.message)
        }
    }

    // Writes a probe to check that the connection is still usable
    private fun verifyConnection() {
        try {
            // Any failure, including a missing connection, becomes PrinterConnectionException,
            // which connect uses to decide whether to rebuild.
            requireConnection().a("zebra".toByteArray())
        } catch (e: Exception) {
            throw PrinterConnectionException(name, e.message)
        }
    }

    @Throws(PrinterConnectionException::class)
    override fun write(data: String) {
        runCommand { requirePrinter().a(data) }
    }

    @Throws(PrinterConnectionException::class)
    override fun detectBlackLine() {
        runCommand {
            with (requirePrinter()) {
                // Only the sense mode differs from detectGap; the final command is the same.
                a("! U1 setvar \"media.type\" \"label\"\n")
                a("! U1 setvar \"media.sense_mode\" \"bar\"\n")
                a("~jc^xa^jus^xz\n")
            }
        }
    }

    @Throws(PrinterConnectionException::class)
    override fun detectGap() {
        runCommand {
            with (requirePrinter()) {
                a("! U1 setvar \"media.type\" \"label\"\n")
                a("! U1 setvar \"media.sense_mode\" \"gap\"\n")
                a("~jc^xa^jus^xz\n")
            }
        }
    }

    // Runs the commands under the lock and reports failures as connection errors
    private fun runCommand(commands: () -> Unit) {
        synchronized(lock) {
            try {
                commands()
            } catch (e: Exception) {
                // Unlike BluetoothPrinter, the published status is left unchanged on failure.
                throw PrinterConnectionException(name, e.message)
            }
        }
    }

    private fun requireConnection(): b_2 =
        connection!!

    private fun requirePrinter(): f =
        printer!!
}
