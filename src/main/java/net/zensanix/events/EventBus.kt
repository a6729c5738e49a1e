package net.zensanix.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Operates as a singleton in which [Event]s can be published or observed.
 */
object EventBus {
	/**
	 * PublishSubject replays nothing, so observers only receive events published after they
	 * subscribe.
	 */
	private val subject: PublishSubject<Event> = PublishSubject.create<Event>()

	/**
	 * Sends an event to any observers
	 */
	@JvmStatic
	fun publish(event: Event) {
		subject.onNext(event)
	}

	/**
	 * Observe events on the bus
	 */
	@JvmStatic
	fun observe(): Observable<Event> {
		// Typed as Observable, so publishing goes through publish().
		return subject
	}
}
