/*
 * A coroutine block that builds one capture request from built's template and parameters and
 * submits it on the session. It reports the outcome as a Boolean rather than throwing.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Kind 13: hands a built request to the session in owner.primary; answers whether it was taken. */
public final class SuspendBlock implements Function2<CoroutineScope, Continuation<Object>, Object> {
    private final MultiRoleHandler owner;
    private final BuiltRequest built;

    public SuspendBlock(MultiRoleHandler owner, BuiltRequest built, Continuation<Object> completion, int kind) {
        this.owner = owner;
        this.built = built;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<Object> continuation) {
        // owner.primary must hold a CameraCaptureSession, or this cast throws outside the try.
        final var session = (CameraCaptureSession) owner.primary;
        try {
            // A closed device refuses here.
            final var builder = session.getDevice().createCaptureRequest(built.template());
            built.parameters().forEach((key, value) -> builder.set((CaptureRequest.Key<Object>) key, value));
            // No callback or handler is given, so true only means the request was accepted, not
            // that it was captured.
            session.capture(builder.build(), null, null);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            Log.w("CXCP", "Camera " + built.tag() + " refused a request", e);
            return false;
        }
    }
}
