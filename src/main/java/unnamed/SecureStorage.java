/*
 * Answers secure-storage method calls. Each call records its options and hands the work, with a
 * main-thread result, to MultiRoleHandler runners. prepare builds the cipher lazily, runWithCipher
 * passes it to a job, and the static helpers reset failed entries or rewrite all values. options,
 * preferences and storageCipher are shared by all calls.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The secure key-value store: values kept encrypted by storageCipher in the config's preferences. */
public final class SecureStorage implements CallHandler {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public final Context context;
    public final MultiRoleCallback cipherFactory = new MultiRoleCallback(2);
    public StorageConfig options;
    public SharedPreferences preferences;
    public StorageCipher storageCipher;

    public SecureStorage(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MultiValue call, CallResult result) {
        StorageConfig config = new StorageConfig(context, (Map<?, ?>) call.argument("options"));
        // Each call replaces options, so later prepare and recoverFromError calls see the most
        // recent call's settings.
        options = config;
        PendingCall pending = new PendingCall(call, new MainThreadResult(result));
        MultiRoleHandler runner = new MultiRoleHandler(this, config, pending, 0);
        new MultiRoleHandler(this, config, runner, 20, false).onSuccess(null);
    }

    /** Makes the store's cipher once, over the AES key wrapped by the config's RSA pair. */
    public void prepare(MultiValue preparation, ResultCallback next) {
        try {
            // Made once: later calls reuse the first cipher even if their options differ.
            if (storageCipher == null) {
                Context context = (Context) preparation.first;
                // A legacy namespace appends preparation.second to the preferences name; otherwise
                // every call uses one name.
                String keys = options.isLegacyNamespace() ? "FlutterSecureKeyStorage:" + preparation.second
                        : "FlutterSecureKeyStorage";
                storageCipher = StorageCipher.load(context.getSharedPreferences(keys, Context.MODE_PRIVATE),
                        "AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, options));
            }
        } catch (Exception e) {
            // A failure goes to next.onError and stops here, so next gets either the error or the
            // success below, never both.
            next.onError(e);
            return;
        }
        next.onSuccess(null);
    }

    public void runWithCipher(ResultCallback job, boolean unused) {
        // Precondition: prepare has succeeded, or the job receives null.
        job.onSuccess(storageCipher);
    }

    /** With resetOnError, an entry that failed drops out, so a retry finds it missing. */
    public static boolean recoverFromError(SecureStorage storage, String operation, String key, Exception e) {
        if (!storage.options.resetOnError) {
            return false;
        }
        Log.w("FlutterSecureStorage", operation + " failed; removing " + key, e);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        storage.preferences.edit().remove(key).apply();
        return true;
    }

    public boolean isDeviceSecure() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public void deleteAll() {
        // Clears every key in this preferences file.
        preferences.edit().clear().apply();
    }

    public void reportFailure(MultiValue call, ResultCallback callback, Exception e, String message) {
        Log.e("FlutterSecureStorage", message + " (" + call.first + ")", e);
        // The caller's exception becomes the cause, with message as the new message.
        callback.onError(new Exception(message, e));
    }

    /** Stores every value (keyed by preferences key) encrypted with cipher. */
    public static void reencryptAll(Map<String, String> values, SharedPreferences preferences, StorageCipher cipher) throws Exception {
        // One editor is applied once, after the loop: if any encrypt throws, none of the values
        // are stored.
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), Base64.encodeToString(cipher.encrypt(entry.getValue().getBytes(CHARSET)), Base64.DEFAULT));
        }
        editor.apply();
    }
}
