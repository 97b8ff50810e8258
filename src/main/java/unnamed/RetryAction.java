/*
 * Immutable pair of a retry delay in milliseconds and an action type code.
 */
package unnamed;

/** What to do after a load error: the type of action and the delay before a retry. */
public final class RetryAction {
    public final long retryDelayMs;
    public final int type;

    public RetryAction(long retryDelayMs, int type) {
        this.retryDelayMs = retryDelayMs;
        this.type = type;
    }
}
