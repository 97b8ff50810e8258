/*
 * Enum with one constant, so values() always holds just DEFAULT.
 */
package unnamed;

/** How a parameter change applies; only the default mode is used. */
public enum UpdateMode {
    DEFAULT
}
