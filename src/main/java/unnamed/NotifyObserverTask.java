/*
 * Runnable that gives one observer the value held in the owner's ObserverState, read when the task
 * runs rather than when it is built.
 */
package unnamed;

/** Kind 22: tells one observer the owner's current state. */
public final class NotifyObserverTask implements Runnable {
    private final MultiRoleHandler owner;
    private final StateObserver observer;

    public NotifyObserverTask(int kind, MultiRoleHandler owner, StateObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.onNewData(((ObserverState) owner.primary).value);
    }
}
