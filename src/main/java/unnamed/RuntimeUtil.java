/*
 * Static executors and helpers: posting to the main looper, a cached I/O pool made on first use,
 * and a shared direct executor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class RuntimeUtil {
    private RuntimeUtil() {
    }

    public static <T> Set<T> singleKeySet(T key) {
        return Collections.singleton(key);
    }

    public static Executor mainThreadExecutor() {
        // Each call wraps a new Handler; tasks posted through it run on the main thread in the
        // order they were posted.
        return new Handler(Looper.getMainLooper())::post;
    }

    /** The shared executor for file and image work. */
    public static Executor ioExecutor() {
        return IoExecutor.INSTANCE;
    }

    /** Holds the I/O pool, so it is made on first use rather than with the main-thread helpers. */
    private static final class IoExecutor {
        /**
         * A cached pool: threads are made as needed, idle ones are reclaimed, and there is no
         * bound on their number.
         */
        static final Executor INSTANCE = Executors.newCachedThreadPool();
    }

    public static DirectExecutor directExecutor() {
        return DirectExecutor.INSTANCE;
    }
}
