package unnamed

import android.graphics.Rect
import android.util.Log
import android.util.Size
import android.view.Surface
import java.util.function.Function

/** A camera. */
interface uk

/** The surface processor that gets each linked output surface. */
fun interface e80 {
    fun onOutputSurface(output: my1)
}

/**
 * A surface edge: g its stream spec, c whether a camera transform applies, l its surface source,
 * j set once a consumer is linked, k once closed.
 */
class oy1(@JvmField val g: Spec, @JvmField val c: Boolean, @JvmField val l: zt0) {
    @JvmField var j = false
    @JvmField var k = false

    fun b() = check(!k) { "Edge is already closed." }

    class Spec(@JvmField val a: Size)
}

object g8 {
    @JvmStatic
    fun k(tag: String, message: String) {
        Log.d(tag, message)
    }
}

/** The out configs of the two inputs. */
class na(@JvmField val a: OutConfig, @JvmField val b: OutConfig) {
    /** c format, d crop rect, f rotation degrees, g mirroring. */
    class OutConfig(@JvmField val c: Int, @JvmField val d: Rect, @JvmField val f: Int, @JvmField val g: Boolean)
}

/** One camera input of an output surface: size, crop, camera (when transformed), degrees, mirroring. */
class nb(@JvmField val a: Size, @JvmField val b: Rect, @JvmField val c: uk?, @JvmField val d: Int, @JvmField val e: Boolean)

/** The output surface of an edge, made from the edge's surface once it is provided. */
class my1(@JvmField val a: oy1, @JvmField val b: zt0, @JvmField val c: Int, @JvmField val d: nb, @JvmField val e: nb) :
    Function<Surface?, my1> {
    @JvmField var f: Surface? = null

    override fun apply(surface: Surface?): my1 {
        f = surface
        return this
    }
}

/** Result of linking an output edge (kind 24): the surface goes to the node's processor. */
class gw(@JvmField val k: Int, @JvmField val h: MultiTaskHandler, @JvmField val e: oy1, @JvmField val f: Boolean) {
    fun a(output: Any?) = (h.owner as e80).onOutputSurface(output as my1)

    fun b(error: Throwable) {
        Log.w("DualSurfaceProcessorNode", "Downstream node failed to provide Surface.", error)
    }
}
