/*
 * MiscUtil.getFuture calls this once per new future to hand out that future's completer.
 */
package unnamed;

/** Takes the completer of a new future; answers a tag naming the future for debugging. */
public interface FutureResolver {
    Object attachCompleter(FutureCompleter completer);
}
