package unnamed

/** The settings source. */
interface fw

/** Hears merged settings. */
fun interface lz0 {
    fun a(settings: v22)
}

/** Where merged settings are posted. */
fun interface hz1 {
    fun c(task: Runnable)
}

data class v22(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Int) {
    fun a() = Builder(this)

    /** Starts from a settings value; a and b are its a and d. */
    class Builder(from: v22) {
        @JvmField var a = from.a
        @JvmField var b = from.d
        private var first = from.b
        private var second = from.c

        fun i(value: Any?) = apply { first = value }

        fun j(value: Any?) = apply { second = value }

        fun b() = v22(a, first, second, b)
    }
}

/** Kind 14: hands the merged settings to the handler's listener. */
class c80(@JvmField val a: Int, @JvmField val b: MultiTaskHandler, @JvmField val c: v22) : Runnable {
    override fun run() = (b.owner as lz0).a(c)
}
