package unnamed;

/** A codec could not be created. */
public final class ExportFailure extends Exception {
}
