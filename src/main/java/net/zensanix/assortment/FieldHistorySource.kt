/*
 * Fetches history for batch labels, emitting Progress updates through an RxJava Observable.
 */
package net.zensanix.assortment

import io.reactivex.Observable
import net.zensanix.app.format.Progress
import net.zensanix.model.batch.BatchLabel

interface FieldHistorySource {
    fun fetchHistory(labels: Iterable<BatchLabel>, arg: Long): Observable<Progress>
}
