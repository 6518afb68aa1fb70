package com.belnovel.mobile.ble

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.nio.ByteBuffer

/**
 * Concatenate a list of byte arrays into a single array
 */
fun flatten(inputArray: List<ByteArray>): ByteArray {
    // Total length is known up front, so the buffer is sized once; an empty list yields an empty
    // array.
    val size = inputArray.sumBy { it.size }
    val byteBuffer = ByteBuffer.allocate(size)

    // Arrays are copied in list order.
    inputArray.forEach { byteBuffer.put(it) }

    return byteBuffer.array()
}

/**
 * Complete the outer observable as soon as one of the emitted inner observables completes
 */
fun <T> Observable<Observable<T>>.completeOnChildCompletion(): Observable<Observable<T>> {
    // Shared by all inner observables, so the first one to complete ends the outer stream.
    val subject = PublishSubject.create<Any>()
    return this
        .map { o -> o.doOnComplete { subject.onComplete() } }
        .takeUntil(subject)
}

/**
 * Map each item and drop the ones that map to null
 */
fun <T, S : Any> Observable<T>.mapNotNull(transform: (T) -> S?): Observable<S> {
    // flatMap with empty or just keeps the emission order of the non-null results.
    return flatMap { t ->
        val o = transform(t)
        if (o == null) Observable.empty<S>() else Observable.just(o)
    }
}
