/*
 * Holds a frame processor's end-of-input flag and its next pending input stream, with two
 * Runnables that act on them.
 */
package unnamed

/**
 * A frame processor: inputEnded is set once all input has ended; pending sets up the next input
 * stream.
 */
class VideoFrameProcessor(@JvmField val inputEnded: Boolean, @JvmField var pending: Runnable?)

fun interface EndListener {
    fun onEnded()
}

/** Kind 17, the only one used: tells the listener the processor has ended. */
class EndedTask(val kind: Int, private val listener: EndListener) : Runnable {
    override fun run() = listener.onEnded()
}

/** Kind 3, the only one used: starts the processor's pending input stream, if any. */
class NextStreamTask(private val processor: VideoFrameProcessor, val kind: Int) : Runnable {
    override fun run() {
        val next = processor.pending
        // Clearing pending before running it starts each pending stream at most once, even if this
        // task runs again or the stream sets a new pending.
        processor.pending = null
        next?.run()
    }
}

/** Debug trace of frame-processing events. */
object DebugTraceUtil {
    @JvmStatic
    fun logEvent(component: String, event: String, presentationTimeUs: Long) = LogUtil.debug(component, "$event at $presentationTimeUs")
}
