/*
 * The secure store's write step: once the StorageCipher arrives, value is encrypted,
 * Base64-encoded and saved under key, and the forwarder is told exactly once whether this worked.
 */
package unnamed;

import android.util.Base64;

/** Kind 9: the store's write of value under key, run with the StorageCipher it is handed. */
public final class MultiRoleTask implements ResultCallback {
    public final int kind;
    public final SecureStorage storage;
    public final String key;
    public final String value;
    public final ResultForwarder forwarder;

    public MultiRoleTask(SecureStorage storage, String key, String value, ResultForwarder forwarder, int kind, boolean unused) {
        this.kind = kind;
        this.storage = storage;
        this.key = key;
        this.value = value;
        this.forwarder = forwarder;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // The plaintext uses SecureStorage.CHARSET, the same charset readAll uses to decode,
            // so round trips match.
            byte[] encrypted = ((StorageCipher) result).encrypt(value.getBytes(SecureStorage.CHARSET));
            // Preferences hold strings, hence the Base64; apply updates memory at once and writes
            // to disk in the background, without reporting disk failures.
            storage.preferences.edit().putString(key, Base64.encodeToString(encrypted, Base64.DEFAULT)).apply();
        } catch (Exception e) {
            forwarder.onError(e);
            // Returning here keeps a failed write from also reporting success.
            return;
        }
        // A successful write reports null.
        forwarder.onSuccess(null);
    }

    @Override
    public void onError(Exception e) {
        forwarder.onError(e);
    }
}
