/*
 * Argument checking, lookups in the store's legacy preferences, and creation of futures whose
 * completer a resolver receives.
 */
package unnamed;

public final class MiscUtil {
    private MiscUtil() {
    }

    public static int checkNonNegative(String name, int value) {
        if (value < 0) {
            // Example: checkNonNegative("count", -1) throws with "count cannot be negative but
            // was: -1"; 0 passes and is returned.
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** A stored value of the preferences named namespace (the store's data), or null. */
    public static String findLegacyData(android.content.Context context, String namespace, String keyAlias) {
        // Returns the first String among the preferences' values in map iteration order, skipping
        // values of other types; keyAlias does not change the result.
        for (Object value : context.getSharedPreferences(namespace, android.content.Context.MODE_PRIVATE).getAll().values()) {
            if (value instanceof String) {
                return (String) value;
            }
        }
        return null;
    }

    /** Whether the AES key decrypts the value findLegacyData finds. */
    public static boolean decryptsOwnData(android.content.Context context, String namespace, String keyAlias, byte[] key) {
        try {
            // Any exception, including the decode failing when no string is found, yields false;
            // true means decryption finished without throwing.
            new StorageCipher(key).decrypt(android.util.Base64.decode(findLegacyData(context, namespace, keyAlias), android.util.Base64.DEFAULT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Makes a future and lets resolver keep its completer. */
    public static PendingFuture getFuture(FutureResolver resolver) {
        final var completer = new FutureCompleter();
        // The resolver may complete the future at once, as FutureResolverAdapter does, or keep the
        // completer for later; its returned tag is discarded here.
        resolver.attachCompleter(completer);
        return completer.future;
    }
}
