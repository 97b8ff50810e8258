/*
 * Holds the latest value and, while ObserverTask has switched observing on, fans out each value
 * set to the listener map.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.Executor;

/** The observed state: while observed, each value set reaches every listener on its executor. */
public final class ObserverState {
    public volatile Object value;
    // The owner's listeners while observing, else null; set on the main thread.
    volatile Map<StateObserver, Executor> listeners;

    public synchronized void set(Object value) {
        this.value = value;
        final var listeners = this.listeners;
        if (listeners != null) {
            // The map is locked while it is walked, so changes made under the same lock cannot
            // interleave with the loop.
            synchronized (listeners) {
                // Each task captures the value passed to this call, so a listener still sees it
                // even if a later set lands first.
                listeners.forEach((observer, executor) -> executor.execute(() -> observer.onNewData(value)));
            }
        }
    }
}
