package unnamed;

/** The observed state; observing is set on the main thread. */
public final class ObserverState {
    public volatile Object value;
    public volatile boolean observing;
}
