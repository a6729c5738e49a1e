package net.zensanix.app

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.zensanix.domain.catalog.CompatScanEvent

object CompatScanBus {
    /**
     * Subscribers get only the events published after they subscribe; nothing is replayed.
     */
    private val subject = PublishSubject.create<CompatScanEvent>()

    /**
     * Exposed as Observable so that callers cannot emit events directly.
     */
    val events: Observable<CompatScanEvent>
        get() = subject

    fun publish(event: CompatScanEvent) {
        subject.onNext(event)
    }
}
