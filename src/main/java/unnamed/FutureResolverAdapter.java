/*
 * Completes the future inside attachCompleter itself, so getFuture returns a future that is
 * already finished with the owner's current value.
 */
package unnamed;

/** Kind 29: resolves at once with the owner's current state. */
public final class FutureResolverAdapter implements FutureResolver {
    private final MultiRoleHandler owner;

    public FutureResolverAdapter(int kind, MultiRoleHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        // Requires owner.primary to be an ObserverState; any other type fails the cast.
        completer.set(((ObserverState) owner.primary).value);
        return "fetchData";
    }
}
