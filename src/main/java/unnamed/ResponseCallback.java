/*
 * Passes each handled flag straight to the tracker; calling it twice reports two responses.
 */
package unnamed;

/** One responder's answer for one key event, passed to the event's tracker. */
public final class ResponseCallback {
    private final KeyReplyTracker tracker;

    public ResponseCallback(KeyReplyTracker tracker) {
        this.tracker = tracker;
    }

    public void onKeyEventHandled(boolean handled) {
        tracker.onResponse(handled);
    }
}
