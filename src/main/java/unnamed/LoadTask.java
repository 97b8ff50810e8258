package unnamed;

/** A load in progress; the loader is busy while one is current. */
public final class LoadTask {
}
