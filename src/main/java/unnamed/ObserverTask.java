/*
 * Runnable that switches observing of the owner's ObserverState on or off, taking the listener map
 * from owner.secondary; any start value other than 1 stops.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.Executor;

/** Starts (1) or stops (0) observing the owner's state. */
public final class ObserverTask implements Runnable {
    private final MultiRoleHandler owner;
    private final int start;

    public ObserverTask(MultiRoleHandler owner, int start) {
        this.owner = owner;
        this.start = start;
    }

    @Override
    public void run() {
        final var state = (ObserverState) owner.primary;
        // This is the lock set also holds, so no set can run between swapping the map and
        // replaying the value.
        synchronized (state) {
            state.listeners = start == 1 ? (Map<StateObserver, Executor>) owner.secondary : null;
            // Observing starts by telling each listener the current state.
            if (start == 1) state.set(state.value);
        }
    }
}
