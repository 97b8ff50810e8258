/*
 * get returns a plain Object, so callers cast it to the configuration type they expect.
 */
package unnamed;

/** Supplies a configuration built on request. */
public interface ConfigSupplier {
    Object get();
}
