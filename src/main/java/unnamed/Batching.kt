/*
 * Turns kotlinx Channel results into plain values, with the ChannelFailed object marking any
 * failed send or receive. Items the channel could not deliver are routed to a LeftoverSink.
 */
package unnamed

import kotlinx.coroutines.channels.Channel

/** Takes the items a failed batch left behind. */
fun interface LeftoverSink {
    fun accept(items: List<Any?>)
}

/** The batching scope; it is also the owner of leftover items. */
interface BatchScope : LeftoverSink

/** Consumes one batch, taking from it what it handled. */
interface BatchConsumer : suspend (ArrayDeque<Any?>) -> Any?

/** A batched item. */
interface BatchItem

/** The failed-result marker of a channel. */
object ChannelFailed

/** Kind 5: an item the channel could not deliver goes to the handler's owner. */
class UndeliveredItemHandler(@JvmField val kind: Int, @JvmField val handler: MultiTaskHandler) : (Any?) -> Unit {
    /**
     * Each item is wrapped as a one-element list; the handler's owner must implement LeftoverSink,
     * or the cast throws.
     */
    override fun invoke(item: Any?) = (handler.owner as LeftoverSink).accept(listOf(item))
}

class BatchChannel(private val channel: Channel<Any?>) {
    suspend fun receive(): Any? = channel.receive()

    /**
     * A received null stays null, distinct from ChannelFailed, which covers both an empty and a
     * closed channel.
     */
    fun tryReceive(): Any? = channel.tryReceive().let { if (it.isSuccess) it.getOrNull() else ChannelFailed }

    fun trySend(item: Any?): Any = if (channel.trySend(item).isSuccess) Unit else ChannelFailed

    fun close(cause: Throwable) = channel.close(cause)
}
