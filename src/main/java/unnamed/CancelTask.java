/*
 * Removes the owner's scheduled work from the Handler it was posted on. owner.extra must hold a
 * HandlerScheduledFutureImpl, or the cast throws.
 */
package unnamed;

/** Kind 2: drops the owner's scheduled work (extra) from its handler. */
public final class CancelTask implements Runnable {
    private final MultiRoleHandler owner;

    public CancelTask(int kind, MultiRoleHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final var work = (HandlerScheduledFutureImpl) owner.extra;
        work.handler.removeCallbacks(work);
    }
}
