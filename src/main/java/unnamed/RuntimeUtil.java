package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class RuntimeUtil {
    private static final Executor IO_EXECUTOR = Executors.newCachedThreadPool();

    private RuntimeUtil() {
    }

    public static <T> Set<T> singleKeySet(T key) {
        return Collections.singleton(key);
    }

    public static Executor mainThreadExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }

    /** The shared executor for file and image work. */
    public static Executor ioExecutor() {
        return IO_EXECUTOR;
    }

    public static DirectExecutor directExecutor() {
        return DirectExecutor.INSTANCE;
    }
}
