/*
 * A mutable count, one per key in a TaskRegistry's map.
 */
package unnamed;

/** Counts the tasks still registered under one key; guarded by the entry itself. */
public final class TaskEntry {
    public int pendingCount;
}
