package unnamed;

/** Names an entry of a TaskRegistry. */
public final class TaskKey {
}
