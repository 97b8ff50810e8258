package unnamed

import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A capture use case's config: option values by option key (the keys below). */
class vs0(@JvmField val a: Map<*, *>) {
    fun d(option: Any, default: Any?): Any? = if (a.containsKey(option)) a[option] else default

    /** The required input (camera output) format. */
    fun q() = d(INPUT_FORMAT, null) as Int

    companion object {
        const val R = "format"
        const val T = "readerProvider"
        const val INPUT_FORMAT = "inputFormat"
    }
}

object i62 {
    const val z = "captureConfigUnpacker"
}

object tz1 {
    const val t = "targetName"
}

object uv0 {
    const val s = "ioExecutor"
}

object dt0 {
    const val f = "bufferFormat"
    /** Non-zero asks for two outputs (32 and 256). */
    const val g = "dualFormat"
}

/** Fills a capture config builder from a use-case config. */
fun interface vn {
    fun a(config: vs0, builder: r22)
}

/** Config errors of the capture pipeline. */
object hh0 {
    @JvmStatic
    fun m(message: String, name: String) {
        throw IllegalStateException(message + name)
    }

    /** A reader provider in the config is not supported. */
    @JvmStatic
    fun o() {
        throw UnsupportedOperationException()
    }
}

/** Capture config builder: j() gives the built options. */
class r22 {
    @JvmField
    val a = HashMap<Any, Any?>()

    fun j(): Map<Any, Any?> = HashMap(a)
}

/** Capture node: a current request, b/c reader holders, d processing input, e input edge, f isolated reader. */
class c5 {
    @JvmField var a: Any? = null
    @JvmField var b: bo1? = null
    @JvmField var c: bo1? = null
    @JvmField var d: cb? = null
    @JvmField var e: ka? = null
    @JvmField var f: pt0? = null
}

/** Processing node: d input, e to l its stages, m the camera's characteristics. */
class nh1(@JvmField val a: Executor, @JvmField val m: CameraCharacteristics) {
    @JvmField var d: cb? = null
    @JvmField var e: s51? = null
    @JvmField var f: k70? = null
    @JvmField var g: cd? = null
    @JvmField var h: v90? = null
    @JvmField var i: v90? = null
    @JvmField var j: v90? = null
    @JvmField var k: v90? = null
    @JvmField var l: v90? = null
    /** Set on devices that write wrong JPEG metadata; none is known here. */
    @JvmField var n = false
}

/** An edge: b is the consumer fed by it. */
class c90 {
    @JvmField var b: Any? = null
}

/** The capture node's input edge: a/b capture callbacks, c/d/e surfaces, h output formats. */
class ka(
    @JvmField val f: Size, @JvmField val g: Int, @JvmField val h: List<Int>, @JvmField val i: Boolean,
    @JvmField val j: c90, @JvmField val k: c90
) {
    @JvmField var a: oi? = null
    @JvmField var b: oi? = null
    @JvmField var c: SurfaceSource? = null
    @JvmField var d: SurfaceSource? = null
    @JvmField var e: SurfaceSource? = null
}

/** A capture callback; a combined one lists its parts in a. */
open class oi(@JvmField val a: List<oi> = emptyList())

class pi(@JvmField val b: Int, @JvmField val c: c5) : oi()

/** An image reader over a host ImageReader; it keeps the image listener and its executor. */
abstract class pt0(@JvmField val r: ImageReader) {
    @JvmField var listener: ImageAvailableListener? = null
    @JvmField var executor: Executor? = null

    fun getSurface(): Surface? = r.surface

    fun setOnImageAvailableListener(listener: ImageAvailableListener, executor: Executor) {
        this.listener = listener
        this.executor = executor
    }

    fun close() = r.close()
}

/** A reader that also matches capture results: m is its capture callback. */
class h51(width: Int, height: Int, format: Int, maxImages: Int) : pt0(ImageReader.newInstance(width, height, format, maxImages)) {
    @JvmField val m = oi()
}

class cc0(reader: ImageReader) : pt0(reader)

/** Holder of a reader, closed once its surface is released. */
class bo1(@JvmField val a: pt0) {
    fun close() = a.close()
}

/** A surface closed once; e completes when it is closed. */
open class ClosableSurface {
    @JvmField val e = CompletableFuture<Void?>()

    fun a() {
        e.complete(null)
    }
}

class SurfaceSource(@JvmField val f: Surface?, @JvmField val g: Size, @JvmField val h: Int) : ClosableSurface() {
    fun c(): CompletableFuture<Surface?> = CompletableFuture.completedFuture(f)
}

/** Closes the holder (if any) of a released surface: kind 0 primary, 1 extra, 2 secondary. */
class CloseHolderTask(@JvmField val holder: bo1?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        holder?.close()
    }
}

/** The processing node's input: a/b edges, c format, d formats. */
class cb(@JvmField val a: c90, @JvmField val b: c90, @JvmField val c: Int, @JvmField val d: List<Int>)

// The node callbacks and processing stages, kept by kind.
class fp(@JvmField val a: c5, @JvmField val b: Int)
class ImageAvailableListener(@JvmField val kind: Int, @JvmField val node: c5)
class lh1(@JvmField val a: nh1, @JvmField val b: Int)
class s51(@JvmField val a: Int)
class k70(@JvmField val a: CameraCharacteristics, @JvmField val b: Int)
class v90(@JvmField val a: Int)
class cd(@JvmField val a: Int)

class DynamicRange

/** An output configuration: surface, shared surfaces, mirror mode, group id, dynamic range. */
class OutputConfig(
    @JvmField val surface: ClosableSurface, @JvmField val sharedSurfaces: List<ClosableSurface>, @JvmField val mirrorMode: Int,
    @JvmField val surfaceGroupId: Int, @JvmField val dynamicRange: DynamicRange
)
