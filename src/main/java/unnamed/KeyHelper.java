/*
 * Builds the preference names that secure store entries are saved under.
 */
package unnamed;

public final class KeyHelper {
    private KeyHelper() {
    }

    /** The preferences key of the call's "key" argument: the config's prefix, "_", the key. */
    public static String keyFromCall(SecureStorage storage, MultiValue call) {
        // Example: prefix "p" and key "k" give "p_k"; a missing key argument gives "p_null"
        // through string concatenation.
        return storage.options.keyPrefix + "_" + call.argument("key");
    }
}
