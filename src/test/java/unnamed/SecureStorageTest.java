package unnamed;

import static org.junit.Assert.*;

import android.content.*;
import android.util.Base64;
import com.carritech.sk_smart_media.MainActivity;
import java.util.*;
import javax.crypto.spec.SecretKeySpec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("FlutterSecureStorage", 0);
    /**
     * The preference name under which key a is stored: the default config's prefix plus _a.
     */
    private final String prefixed = new StorageConfig(context, null).keyPrefix + "_a";

    @Before
    public void installKeyStore() {
        keystore.AndroidKeyStoreStandIn.install();
    }

    /**
     * Pads key, value, option name and option value to four entries with nulls, and sends an
     * options map only when an option name is given. Each call builds a new activity, so state
     * carries over only through the preferences and the keystore.
     */
    private static void expect(String answer, String method, String... keyValueOption) throws Exception {
        var given = Arrays.copyOf(keyValueOption, 4);
        var args = new HashMap<String, Object>();
        args.put("key", given[0]);
        args.put("value", given[1]);
        args.put("options", given[2] == null ? null : Map.of(given[2], given[3]));
        assertEquals(answer, AppStart.call(Robolectric.buildActivity(MainActivity.class).setup().get(),
                "plugins.it_nomads.com/flutter_secure_storage", method, args));
    }

    @Test
    public void storeRoundTripsThroughTheChannel() throws Exception {
        expect("success: null", "write", "a", "1");
        expect("success: null", "write", "b", "2");
        // The stored string decodes to ciphertext, not the plain value.
        assertNotEquals("1", new String(Base64.decode(preferences.getString(prefixed, null), 0)));
        expect("success: 1", "read", "a");
        expect("success: true", "containsKey", "b");
        expect("success: {a=1, b=2}", "readAll");
        // A null value is refused with an error whose code and message are both null.
        expect("error: null: null", "write", "c", null);
        expect("success: null", "delete", "a");
        expect("success: null", "read", "a");
        expect("success: false", "containsKey", "a");
        expect("success: null", "deleteAll");
        expect("success: {}", "readAll");
        expect("success: false", "isDeviceSecure");
        expect("success: false", "isBiometricAvailable");
        expect("not implemented", "nope");
    }

    @Test
    public void unreadableValueFailsOrIsDroppedWithResetOnError() throws Exception {
        expect("success: null", "write", "a", "1");
        // Overwrites the stored value with bytes that do not decrypt.
        preferences.edit().putString(prefixed, "AAAA").commit();
        expect("error: Exception encountered: read", "read", "a");
        // With resetOnError, the failed read answers null and removes the unreadable entry.
        expect("success: null", "read", "a", null, "resetOnError", "true");
        assertFalse(preferences.contains(prefixed));
    }

    @Test
    public void wrappedKeyUnderTheOtherNamespaceMovesOnlyWhenItFits() throws Exception {
        // The 32-byte key decrypts the data too, but only a 16-byte one fits.
        for (var key : List.of(new byte[32], new byte[16])) {
            // Stores v encrypted with the loop's key, then wraps that same key with the RSA OAEP
            // key cipher under the FlutterSecureStorage namespace.
            preferences.edit().putString(prefixed, Base64.encodeToString(new StorageCipher(key).encrypt("v".getBytes()), 0)).commit();
            var wrapped = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory
                    .create(context, new StorageConfig(context, null).withNamespace("FlutterSecureStorage"))
                    .wrapKey(new SecretKeySpec(key, "AES"));
            // Empties the key preferences that have no namespace, so only the namespaced copy of
            // the wrapped key can be found.
            context.getSharedPreferences("FlutterSecureKeyStorage", 0).edit().clear().commit();
            context.getSharedPreferences("FlutterSecureKeyStorage:FlutterSecureStorage", 0).edit()
                    .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", Base64.encodeToString(wrapped, 0)).commit();
            expect(key.length == 16 ? "success: v" : "error: Exception encountered: read", "read", "a");
        }
    }
}
