/*
 * Turns batch labels into printer text and writes them one by one on a background thread,
 * reporting progress as an Observable. Each label's format first has its {key} or {key|modifier}
 * placeholders filled with escaped values. Then date tokens get the formatter's current date, and
 * assortment date tokens get a date built from batchId. The stream completes after the last label,
 * or ends with the first exception and skips the rest.
 */
package net.zensanix.assortment

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import app.net.printing.domain.printer.Printer
import app.net.printing.domain.printer.PrinterConnectionException
import net.zensanix.app.format.Progress
import net.zensanix.app.format.ValueFormatter
import net.zensanix.data.Logger
import net.zensanix.model.batch.BatchLabel
import net.zensanix.printing.managers.IPrinterManager
import org.jetbrains.anko.doAsync

class LabelPrinterImpl(
    private val printer: Printer,
    private val labelTransformer: LabelFormatter
) : IPrinterManager {

   override fun fetchHistory(
        labels: Iterable<BatchLabel>,
        batchId: Long
    ): Observable<Progress> {

        // count() walks the iterable, and forEach walks it again, so it must yield the same labels
        // both times.
        val total = labels.count()
        if (total == 0) {
            // With no labels the caller gets a stream that completes at once, and the printer is
            // never connected.
            return BehaviorSubject.empty()
        }

        // A replay subject keeps every event, so a subscriber that arrives after the background
        // work has started still sees all progress.
        val subject = ReplaySubject.create<Progress>()

        doAsync {

            try {
                printer.connect()
                var completedLabels = 0

                labels.forEach { label ->
                    val labelFormat = label.format.cleanedText
                    // Each value entry is applied to the text in turn; a key with no placeholder
                    // in the format leaves the text unchanged.
                    val labelContent = label.values.entries.fold(labelFormat) { current, (key, value) ->
                        val escapedValue = LabelFormatter.escapeSpecialChars(value ?: "")
                        val pattern = "\\{$key(\\|[^}]*)?\\}"
                        Regex(pattern).replace(current) { 
                            // Group 1 includes the leading bar, so "{price|x}" passes "|x" and a
                            // bare "{price}" passes "".
                            val modifier = it.groups[1]?.value ?: ""
                            ValueFormatter.applyRules(escapedValue, modifier)
                        }
                    }.let { partialLabel ->
                        partialLabel
                            .let { input ->
                                LabelFormatter.replaceDateTokens(input, DatePatternFormatter(labelTransformer.currentDate))
                            }
                            .let { input ->
                                LabelFormatter.replaceAssortmentDateTokens(input, DatePatternFormatter(java.util.Date(batchId)))
                            }
                    }

                    printer.write(labelContent)

                    // With three labels this emits Progress(3, 1), Progress(3, 2) and Progress(3,
                    // 3).
                    completedLabels++
                    subject.onNext(Progress(total, completedLabels))
                }

                subject.onComplete()

            } catch (e: PrinterConnectionException) {
                // Connection failures are also logged. The remaining labels are skipped and the
                // stream ends with this error.
                subject.onError(e)
                Logger.instance.logErrorWithException("LabelPrinting", "${e.printerName}\n${e.message}.", e)
            } catch (e: Exception) {
                subject.onError(e)
            }
        }

        return subject
    }

    companion object
}
