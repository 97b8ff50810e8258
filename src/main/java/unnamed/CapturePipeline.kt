/*
 * Declares the data of a capture pipeline. A use-case config maps string option keys to values, a
 * builder collects capture options, and c5, ka, nh1 and cb hold the mutable parts of the capture
 * node, its input edge and the processing node, filled in as the graph is wired. Readers own an
 * ImageReader and expose its surface. A holder closes its reader when a released surface's
 * CloseHolderTask runs, and a ClosableSurface reports its own closing by completing closeFuture.
 */
package unnamed

import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A capture use case's config: option values by option key (the keys below). */
class vs0(@JvmField val options: Map<*, *>) {
    /**
     * containsKey is checked first, so an option stored with a null value yields null rather than
     * the default; for options {format: null}, d("format", 5) returns null.
     */
    fun d(option: Any, default: Any?): Any? = if (options.containsKey(option)) options[option] else default

    /** The required input (camera output) format. */
    fun q() = d(INPUT_FORMAT, null) as Int

    /**
     * These keys, and those in the holder objects below, are plain strings, so lookups use string
     * equality: two constants with the same text would select the same entry.
     */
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
        // The message and name are joined with nothing between them; m("Missing ", "ioExecutor")
        // gives "Missing ioExecutor".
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
    /**
     * The map is public and mutable, and callers fill it directly before j takes a snapshot.
     */
    @JvmField
    val options = HashMap<Any, Any?>()

    /**
     * j copies the map shallowly: later puts on the builder leave an earlier result unchanged, but
     * the values themselves are shared.
     */
    fun j(): Map<Any, Any?> = HashMap(options)
}

/** Capture node: a current request, b/c reader holders, d processing input, e input edge, f isolated reader. */
class c5 {
    /**
     * Every part starts null and is set as the node is wired, so code that reads a part must
     * handle a node that is not wired yet.
     */
    @JvmField var a: Any? = null
    @JvmField var b: bo1? = null
    @JvmField var c: bo1? = null
    @JvmField var d: cb? = null
    @JvmField var e: ka? = null
    @JvmField var f: pt0? = null
}

/** Processing node: d input, e to l its stages, m the camera's characteristics. */
class nh1(@JvmField val executor: Executor, @JvmField val m: CameraCharacteristics) {
    /**
     * Only the executor and m are fixed by the constructor; the input and all stages start null.
     */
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
    @JvmField val size: Size, @JvmField val outputFormat: Int, @JvmField val h: List<Int>, @JvmField val useIsolatedReader: Boolean,
    @JvmField val requestEdge: c90, @JvmField val errorEdge: c90
) {
    /**
     * Size, formats, the reader choice and both edges are fixed for each edge; callbacks and
     * surfaces start null and are set later.
     */
    @JvmField var a: oi? = null
    @JvmField var b: oi? = null
    @JvmField var c: SurfaceSource? = null
    @JvmField var d: SurfaceSource? = null
    @JvmField var e: SurfaceSource? = null
}

/** A capture callback; a combined one lists its parts. */
open class oi(@JvmField val parts: List<oi> = emptyList())

class pi(@JvmField val kind: Int, @JvmField val node: c5) : oi()

/** An image reader over a host ImageReader; it keeps the image listener and its executor. */
abstract class pt0(@JvmField val reader: ImageReader) {
    @JvmField var listener: ImageAvailableListener? = null
    @JvmField var executor: Executor? = null

    fun getSurface(): Surface? = reader.surface

    fun setOnImageAvailableListener(listener: ImageAvailableListener, executor: Executor) {
        this.listener = listener
        this.executor = executor
    }

    fun close() = reader.close()
}

/** A reader that also matches capture results through its capture callback. */
class h51(width: Int, height: Int, format: Int, maxImages: Int) : pt0(ImageReader.newInstance(width, height, format, maxImages)) {
    @JvmField val captureCallback = oi()
}

/**
 * cc0 wraps an ImageReader made elsewhere, while h51 creates its own from the given size, format
 * and image count.
 */
class cc0(reader: ImageReader) : pt0(reader)

/** Holder of a reader, closed once its surface is released. */
class bo1(@JvmField val reader: pt0) {
    /**
     * Closing the holder closes the wrapped reader and therefore its ImageReader.
     */
    fun close() = reader.close()
}

/** A surface closed once; closeFuture completes when it is closed. */
open class ClosableSurface {
    @JvmField val closeFuture = CompletableFuture<Void?>()

    /**
     * complete takes effect only the first time, so calling a again changes nothing and listeners
     * run once.
     */
    fun a() {
        closeFuture.complete(null)
    }
}

class SurfaceSource(@JvmField val surface: Surface?, @JvmField val size: Size, @JvmField val format: Int) : ClosableSurface() {
    /**
     * The future is already complete, possibly with null, so anything chained on it runs straight
     * away.
     */
    fun getSurfaceFuture(): CompletableFuture<Surface?> = CompletableFuture.completedFuture(surface)
}

/** Closes the holder (if any) of a released surface: kind 0 primary, 1 extra, 2 secondary. */
class CloseHolderTask(@JvmField val holder: bo1?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        holder?.close()
    }
}

/** The processing node's input. */
class cb(@JvmField val inputEdge: c90, @JvmField val outputEdge: c90, @JvmField val format: Int, @JvmField val formats: List<Int>)

// The node callbacks and processing stages, kept by kind.
class fp(@JvmField val node: c5, @JvmField val kind: Int)
class ImageAvailableListener(@JvmField val kind: Int, @JvmField val node: c5)
class lh1(@JvmField val node: nh1, @JvmField val kind: Int)
class s51(@JvmField val kind: Int)
class k70(@JvmField val characteristics: CameraCharacteristics, @JvmField val kind: Int)
class v90(@JvmField val kind: Int)
class cd(@JvmField val kind: Int)

class DynamicRange

/** An output configuration: surface, shared surfaces, mirror mode, group id, dynamic range. */
class OutputConfig(
    @JvmField val surface: ClosableSurface, @JvmField val sharedSurfaces: List<ClosableSurface>, @JvmField val mirrorMode: Int,
    @JvmField val surfaceGroupId: Int, @JvmField val dynamicRange: DynamicRange
)
