/*
 * Process-wide hot stream of scanned ItemIdentifiers: publish pushes to current subscribers of
 * events only, so late subscribers miss earlier items.
 */
package net.zensanix.app

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.zensanix.catalog.ItemIdentifier

object CompatScanBus {
    private val subject = PublishSubject.create<ItemIdentifier>()

    val events: Observable<ItemIdentifier>
        get() = subject

    @JvmStatic
    fun publish(event: ItemIdentifier) {
        subject.onNext(event)
    }
}
