package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/** Takes the items a failed batch left behind. */
fun interface um0 {
    fun c(items: List<Any?>)
}

/** The batching scope; it is also the owner of leftover items. */
interface sp0 : um0

/** Consumes one batch, taking from it what it handled. */
interface tp0 : suspend (u5) -> Any?

/** A batched item. */
interface mp0

/** The batch buffer; n is its size. */
class u5 : java.util.ArrayDeque<Any?>() {
    val n: Int get() = size
}

/** The failed-result marker of a channel. */
object `is`

object js {
    @JvmStatic
    fun a(item: Any?) {
        checkNotNull(item)
    }
}

object hj {
    /** A channel; bit 2 of defaults means the default overflow (suspend). */
    @JvmStatic
    fun a(capacity: Int, overflow: BufferOverflow?, onUndelivered: h?, defaults: Int) =
        hf(Channel(capacity, if (defaults and 2 != 0) BufferOverflow.SUSPEND else overflow!!, onUndelivered))
}

/** Kind 5: an item the channel could not deliver goes to the handler's owner. */
class h(@JvmField val a: Int, @JvmField val b: MultiTaskHandler) : (Any?) -> Unit {
    override fun invoke(item: Any?) = (b.owner as um0).c(listOf(item))
}

class hf(private val channel: Channel<Any?>) {
    suspend fun A(): Any? = channel.receive()

    fun C(): Any? = channel.tryReceive().let { if (it.isSuccess) it.getOrNull() else `is` }

    fun g(item: Any?): Any = if (channel.trySend(item).isSuccess) Unit else `is`

    /** Closes with [cause]; only closing (cancel false) is used. */
    fun i(cause: Throwable, @Suppress("UNUSED_PARAMETER") cancel: Boolean) = channel.close(cause)
}
