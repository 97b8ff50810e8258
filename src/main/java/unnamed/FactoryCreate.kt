package unnamed

interface y02
interface gw1
interface qw1
interface yi

/** Factory options: a the key the provider resolves, i the level. */
class ak(@JvmField val a: Any?, @JvmField val i: Int)

/** Provider whose source a resolves option keys. */
class ai(@JvmField val a: Source) {
    fun interface Source {
        fun d(key: Any?): Any?
    }
}

object al {
    @JvmStatic
    fun c(value: Any?) = value == true
}

/** What create makes: source, context, level, the two maps, events, listener, enabled. */
class kh(
    @JvmField val a: yi, @JvmField val b: y02, @JvmField val c: Int, @JvmField val d: Map<*, *>,
    @JvmField val e: Map<*, *>, @JvmField val f: gw1, @JvmField val g: qw1, @JvmField val h: Boolean
)
