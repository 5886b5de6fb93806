/*
 * Relays each posted event to everyone subscribed through events() at that moment; later
 * subscribers miss earlier posts.
 */
package nl.norrotra.fund.events

import android.util.Log
import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class RxBus {
    /**
     * Serializing the subject lets post be called from several threads safely.
     */
    private val eventBusSubject: SerializedSubject<Event, Event> = SerializedSubject(PublishSubject.create<Event>())
    fun post(event: Event) {
        eventBusSubject.onNext(event)
        Log.i("RxBus", "Posted ${event.javaClass.simpleName}")
    }
    fun events(): Observable<Event> {
        // An error completes the stream quietly instead of reaching subscribers.
        return eventBusSubject.asObservable().onErrorResumeNext(Observable.empty<Event>())
    }
}
