package unnamed

import android.media.ImageReader
import android.os.Looper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Function

/** Camera thread checks, capture-callback combining and the isolated reader. */
object u71 {
    @JvmStatic
    fun k() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }

    @JvmStatic
    fun v(first: oi, second: oi) = oi(listOf(first, second))

    @JvmStatic
    fun x(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
        ImageReader.newInstance(width, height, format, maxImages)
}

/** A chain over one future; the companion holds the state check and the future helpers. */
class be2(private val future: CompletableFuture<*>) {
    /** Runs [listener] on [executor] once the future completes, whatever the outcome. */
    fun a(listener: Runnable, executor: Executor) {
        future.whenComplete { _, _ -> executor.execute(listener) }
    }

    companion object {
        @JvmStatic
        fun i(message: String, expression: Boolean) = check(expression) { message }

        @JvmStatic
        fun y(future: CompletableFuture<*>) = be2(future)

        @JvmStatic
        fun <T, R> F(input: CompletableFuture<T>, function: Function<in T, out R>, executor: Executor): CompletableFuture<R> =
            input.thenApplyAsync(function, executor)

        @JvmStatic
        fun <T> a(future: CompletableFuture<T>, callback: gw, executor: Executor) {
            future.whenCompleteAsync({ value, error -> if (error == null) callback.a(value) else callback.b(error) }, executor)
        }
    }
}

object c11 {
    private val io by lazy { Executors.newCachedThreadPool() }

    /** The shared executor for file and image work. */
    @JvmStatic
    fun z(): Executor = io

    @JvmStatic
    fun a(initial: Boolean) = AtomicBoolean(initial)
}
