/*
 * Describes a dual-input surface processor's output and how it is linked. An OutputSurface holds
 * its edge, source, format and both camera inputs, and as a Function it takes the surface once
 * that is provided and passes itself on. LinkCallback then gives that object to the handler's
 * owner as a SurfaceProcessor; a failure is only logged, and no surface reaches the processor.
 */
package unnamed

import android.graphics.Rect
import android.util.Log
import android.util.Size
import android.view.Surface
import java.util.function.Function

/** A camera. */
interface Camera

/** The surface processor that gets each linked output surface. */
fun interface SurfaceProcessor {
    fun onOutputSurface(output: OutputSurface)
}

/** A surface edge: linked is set once a consumer is linked, closed once it is closed. */
class SurfaceEdge(
    @JvmField val streamSpec: StreamSpec, @JvmField val hasCameraTransform: Boolean, @JvmField val surfaceSource: SurfaceSource
) {
    @JvmField var linked = false
    @JvmField var closed = false

    fun checkNotClosed() = check(!closed) { "Edge is already closed." }

    class StreamSpec(@JvmField val resolution: Size)
}

/** The out configs of the two inputs. */
class OutConfigPair(@JvmField val first: OutConfig, @JvmField val second: OutConfig) {
    class OutConfig(
        @JvmField val format: Int, @JvmField val cropRect: Rect, @JvmField val rotationDegrees: Int, @JvmField val mirroring: Boolean
    )
}

/** One camera input of an output surface; camera is set only when the edge is transformed. */
class CameraInput(
    @JvmField val size: Size, @JvmField val cropRect: Rect, @JvmField val camera: Camera?, @JvmField val rotationDegrees: Int,
    @JvmField val mirroring: Boolean
)

/** The output surface of an edge, made from the edge's surface once it is provided. */
class OutputSurface(
    @JvmField val edge: SurfaceEdge, @JvmField val surfaceSource: SurfaceSource, @JvmField val format: Int,
    @JvmField val firstInput: CameraInput, @JvmField val secondInput: CameraInput
) : Function<Surface?, OutputSurface> {
    @JvmField var surface: Surface? = null

    /**
     * apply stores the surface, which may be null, and returns this same instance, so mapping a
     * surface future through it yields the filled-in OutputSurface.
     */
    override fun apply(surface: Surface?): OutputSurface {
        this.surface = surface
        return this
    }
}

/** Result of linking an output edge (kind 24): the surface goes to the node's processor. */
class LinkCallback(
    @JvmField val kind: Int, @JvmField val handler: MultiTaskHandler, @JvmField val edge: SurfaceEdge, @JvmField val flag: Boolean
) {
    /**
     * The casts throw if output is not an OutputSurface or the owner does not implement
     * SurfaceProcessor.
     */
    fun onSuccess(output: Any?) = (handler.owner as SurfaceProcessor).onOutputSurface(output as OutputSurface)

    fun onFailure(error: Throwable) {
        Log.w("DualSurfaceProcessorNode", "Downstream node failed to provide Surface.", error)
    }
}
