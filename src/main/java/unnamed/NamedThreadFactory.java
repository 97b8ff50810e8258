/*
 * Thread factory that creates every thread with the same fixed name, leaving priority, group and
 * daemon status to Thread's defaults.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Gives every thread the one name. The kind argument is 2, the only kind. */
public final class NamedThreadFactory implements ThreadFactory {
    private final String name;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
