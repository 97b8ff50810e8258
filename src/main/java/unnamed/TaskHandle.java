package unnamed;

/** A task registered under a TaskKey. */
public final class TaskHandle {
}
