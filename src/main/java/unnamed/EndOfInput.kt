package unnamed

/** A frame processor: w is set once all input has ended; pending sets up the next input stream. */
class h50(@JvmField val w: Boolean, @JvmField var pending: Runnable?)

fun interface n82 {
    fun onEnded()
}

/** Kind 17, the only one used: tells the listener the processor has ended. */
class z6(val kind: Int, private val listener: n82) : Runnable {
    override fun run() = listener.onEnded()
}

/** Kind 3, the only one used: starts the processor's pending input stream, if any. */
class a50(private val processor: h50, val kind: Int) : Runnable {
    override fun run() {
        val next = processor.pending
        processor.pending = null
        next?.run()
    }
}

/** Debug trace of frame-processing events. */
object d10 {
    @JvmStatic
    fun b(component: String, event: String, presentationTimeUs: Long) = LogUtil.debug(component, "$event at $presentationTimeUs")
}
