/*
 * Pairs a storage method call with the main-thread result that answers it; call.first must be a
 * String, since fail casts it.
 */
package unnamed;

import android.util.Log;

/** A storage call waiting for its answer. */
public final class PendingCall {
    public final MultiValue call;
    public final MainThreadResult result;

    public PendingCall(MultiValue call, MainThreadResult result) {
        this.call = call;
        this.result = result;
    }

    /** Answers error "Exception encountered" with the method name and the stack trace. */
    public void fail(Throwable e) {
        result.error("Exception encountered", (String) call.first, Log.getStackTraceString(e));
    }
}
