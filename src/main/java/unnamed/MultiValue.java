/*
 * first and second are mutable, and which methods apply depends on how the object was built:
 * argument serves method calls, onSuccess and onError serve kind 4, and handleEvent serves kind
 * 25, though none of them checks kind.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Map;

/**
 * A pair whose meaning depends on how it was built: a method call (first the method name, second
 * the arguments), the context and preferences name handed to SecureStorage.prepare, a link of the
 * value holder's chain (kind 18: first the value, second the next link), the readAll step of the
 * secure store (kind 4: first the storage, second the forwarder) or a key responder over a
 * KeyEventChannel (kind 25).
 */
public final class MultiValue implements ResultCallback, KeyResponder {
    public final int kind;
    public Object first;
    public Object second;

    public MultiValue(Object first, Object second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

    /**
     * Leaves first and second null, to be filled in later.
     */
    public MultiValue(int kind, boolean unused) {
        this.kind = kind;
    }

    public MultiValue(int kind, Object first, Object second, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public MultiValue(KeyEventChannel channel) {
        this.kind = 25;
        this.first = channel;
    }

    /** The named argument of a method call, or null when the arguments are not a map. */
    public Object argument(String key) {
        // Example: for ("write", {"key": "a"}) argument("key") is "a"; if the arguments are a list
        // or null, the result is null.
        return second instanceof Map ? ((Map<?, ?>) second).get(key) : null;
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 4, readAll: every entry under the prefix, decrypted with the StorageCipher in result.
        SecureStorage storage = (SecureStorage) first;
        // Example: with prefix "p" an entry "p_token" comes back under "token", while "q_token" is
        // skipped.
        String prefix = storage.options.keyPrefix + "_";
        Map<String, String> values = new java.util.HashMap<>();
        try {
            for (Map.Entry<String, ?> entry : storage.preferences.getAll().entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    // Every matching entry must be a Base64 string; one that fails to decode or
                    // decrypt aborts the whole read, and no partial map is sent.
                    byte[] value = ((StorageCipher) result).decrypt(android.util.Base64.decode((String) entry.getValue(), android.util.Base64.DEFAULT));
                    values.put(entry.getKey().substring(prefix.length()), new String(value, SecureStorage.CHARSET));
                }
            }
        } catch (Exception e) {
            // onError forwards to the same ResultForwarder, so the caller gets exactly one answer.
            onError(e);
            return;
        }
        ((ResultForwarder) second).onSuccess(values);
    }

    /**
     * Requires second to be the ResultForwarder, as it is for kind 4.
     */
    @Override
    public void onError(Exception e) {
        ((ResultForwarder) second).onError(e);
    }

    /**
     * Delegates to KeyEventChannel, so Dart's "handled" answer reaches the callback
     * asynchronously.
     */
    @Override
    public void handleEvent(KeyEvent event, ResponseCallback callback) {
        ((KeyEventChannel) first).sendKeyEvent(event, callback);
    }
}
