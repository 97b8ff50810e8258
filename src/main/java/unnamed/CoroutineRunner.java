/*
 * Lets Java code run a suspend block to completion on the current thread.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class CoroutineRunner {
    private CoroutineRunner() {
    }

    /** Blocks the calling thread until the coroutine answers. */
    public static Object runBlocking(CoroutineContext context, SuspendBlock block) {
        try {
            return BuildersKt.runBlocking(context, block);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before rethrowing unchecked, so callers higher up
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
