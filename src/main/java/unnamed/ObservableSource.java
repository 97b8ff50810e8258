/*
 * Contract: add a listener with its executor, remove it, or fetch the data as a future.
 */
package unnamed;

import java.util.concurrent.Executor;

/** A state that listeners observe, each on its own executor. */
public interface ObservableSource {
    void addListener(Executor executor, StateObserver observer);

    void removeListener(StateObserver observer);

    PendingFuture fetchData();
}
