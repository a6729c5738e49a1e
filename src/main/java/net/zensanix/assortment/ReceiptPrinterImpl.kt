/*
 * Connects to the printer, renders the receipt through TemplateRenderer and writes the result, all
 * on a background thread. The returned Completable completes after the write, or fails with the
 * first exception thrown. Connection failures are also logged under the "ReceiptPrinting" tag.
 */
package net.zensanix.assortment

import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterConnectionException
import net.zensanix.app.format.TemplateRenderer
import net.zensanix.data.Logger
import net.zensanix.model.batch.ReportDocument
import org.jetbrains.anko.doAsync

class ReceiptPrinterImpl(
    private val printer: Printer,
    private val receiptTransformer: TemplateRenderer
) : ReceiptPrinter {

    override fun print(receipt: ReportDocument): Completable {
        // The subject is returned before the work runs. It keeps its terminal event, so a later
        // subscriber still sees the outcome.
        val completable = CompletableSubject.create()

        doAsync {
            try {
                // Rendering happens only after a successful connect, so a connection failure skips
                // it.
                printer.connect()
                val receiptContent = TemplateRenderer.render(receipt)
                printer.write(receiptContent)
                
                completable.onComplete()
            } catch (e: PrinterConnectionException) {
                // The error is signalled before logging. Other exceptions are signalled by the
                // catch below.
                completable.onError(e)
                Logger.instance.logErrorWithException("ReceiptPrinting", "${e.printerName}\n${e.message}.", e)
            } catch (e: Exception) {
                completable.onError(e)
            }
        }

        return completable
    }
}
