/*
 * Camera helpers: a main-thread check, callback merging and ImageReader creation. Also
 * CompletableFuture wrappers whose listeners and callbacks run on an executor the caller picks.
 */
package unnamed

import android.media.ImageReader
import android.os.Looper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Function

/** Camera thread checks, capture-callback combining and the isolated reader. */
object CameraUtil {
    /**
     * myLooper is null on a thread without a looper, so such threads also fail the check, with
     * IllegalStateException.
     */
    @JvmStatic
    fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }

    /**
     * The merged callback just lists both parts in order; combining an already combined callback
     * nests it rather than flattening it.
     */
    @JvmStatic
    fun combineCallbacks(first: oi, second: oi) = oi(listOf(first, second))

    @JvmStatic
    fun createIsolatedReader(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
        ImageReader.newInstance(width, height, format, maxImages)
}

/** A chain over one future; the companion holds the future helpers. */
class FutureChain(private val future: CompletableFuture<*>) {
    /** Runs [listener] on [executor] once the future completes, whatever the outcome. */
    fun addListener(listener: Runnable, executor: Executor) {
        future.whenComplete { _, _ -> executor.execute(listener) }
    }

    companion object {
        @JvmStatic
        fun of(future: CompletableFuture<*>) = FutureChain(future)

        /**
         * A failed input skips the function, and the returned future fails with the same cause.
         */
        @JvmStatic
        fun <T, R> transform(input: CompletableFuture<T>, function: Function<in T, out R>, executor: Executor): CompletableFuture<R> =
            input.thenApplyAsync(function, executor)

        @JvmStatic
        fun <T> addCallback(future: CompletableFuture<T>, callback: LinkCallback, executor: Executor) {
            // Exactly one of onSuccess or onFailure runs, on the executor, whichever way the
            // future completes.
            future.whenCompleteAsync({ value, error -> if (error == null) callback.onSuccess(value) else callback.onFailure(error) }, executor)
        }
    }
}
