package unnamed;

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
        ((ObserverState) owner.primary).observing = start == 1;
    }
}
