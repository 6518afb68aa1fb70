/*
 * Waits uninterruptibly for a Guava future and resumes a coroutine continuation with its value or
 * wrapped failure, cancelling it instead when the future was cancelled.
 */
package kotlinx.coroutines.guava

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.ExecutionException

@Suppress("UnstableApiUsage")
internal class d<T>(
    val futureToObserve: ListenableFuture<T>,
    val continuation: CancellableContinuation<T>
) : Runnable {

    override fun run() {
        // Checked first because getting a cancelled future's value throws CancellationException,
        // which the catch below doesn't handle.
        if (futureToObserve.isCancelled) {
            continuation.cancel()
            return
        }
        try {
            continuation.resumeWith(Result.success(
                Uninterruptibles.getUninterruptibly(futureToObserve)))
        } catch (e: ExecutionException) {
            continuation.resumeWith(Result.failure(a(e)))
        }
    }
}
