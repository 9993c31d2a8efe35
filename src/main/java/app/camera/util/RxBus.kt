/*
 * There is one process-wide instance. Each key gets a serialized PublishSubject on first use, by
 * either getObservable or post, so posts from several threads reach subscribers one at a time.
 */
package app.camera.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

/**
 * Event bus keyed by name: post(key, value) reaches every current subscriber of getObservable(key).
 */
class RxBus private constructor() {

    private val subjects = ConcurrentHashMap<String, Subject<Any>>()

    /**
     * Kotlin's getOrPut on a ConcurrentMap may run the factory twice in a race, but it keeps and
     * returns only one stored subject per key.
     */
    private fun subject(key: String): Subject<Any> =
        subjects.getOrPut(key) { PublishSubject.create<Any>().toSerialized() }

    fun getObservable(key: String): Observable<Any> = subject(key)

    /** A null value has nothing to deliver (Rx carries no nulls). */
    fun post(key: String, value: Any?) {
        // A PublishSubject keeps nothing, so a post made before anyone subscribes is lost.
        if (value != null) subject(key).onNext(value)
    }

    /** Ends the stream of key for its subscribers and forgets it. */
    fun unregister(key: String) {
        // A later post or getObservable for the same key creates a fresh subject.
        subjects.remove(key)?.onComplete()
    }

    companion object {
        private val INSTANCE = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = INSTANCE
    }
}
