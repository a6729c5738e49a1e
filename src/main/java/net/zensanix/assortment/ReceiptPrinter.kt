/*
 * Prints one report document, with the outcome signalled through a Completable.
 */
package net.zensanix.assortment

import io.reactivex.Completable
import net.zensanix.model.batch.ReportDocument

interface ReceiptPrinter {
    fun print(receipt: ReportDocument): Completable
}
