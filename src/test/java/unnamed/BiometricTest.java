/*
 * Drives SecureStorage's biometric paths with ciphers built directly, as a prompt would return
 * them, and hears results by implementing ResultCallback itself: onSuccess stores the result and
 * onError stores the message. The tests cover turning an authenticated cipher into the store's
 * cipher, re-encrypting every entry during a migration, and saving a decrypted app key after
 * relocation.
 */
package unnamed;

import static javax.crypto.Cipher.*;
import static org.junit.Assert.*;

import android.hardware.biometrics.BiometricPrompt.*;
import android.util.Base64;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest implements ResultCallback {
    private final SecureStorage storage = new SecureStorage(RuntimeEnvironment.getApplication());
    private final android.content.SharedPreferences preferences = storage.context.getSharedPreferences("FlutterSecureStorage", 0);
    /**
     * Starts non-null so that an assertNull shows a success callback ran.
     */
    private Object answer = "none";

    public void onSuccess(Object result) {
        answer = result;
    }

    public void onError(Exception e) {
        answer = e.getMessage();
    }

    /** A cipher as a biometric prompt hands it back. */
    private static Cipher cipher(int mode) throws Exception {
        // Every cipher here shares one key and ECB takes no IV, so a cipher made for encryption
        // and one made for decryption undo each other.
        var cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"));
        return cipher;
    }

    private void authenticate(SecureStorage storage, int mode) throws Exception {
        // The handler is built around the given storage with this test as callback, and onSuccess
        // receives a prompt result wrapping the cipher.
        new MultiRoleHandler(storage, this, null, 22, false).onSuccess(new AuthenticationResult(new CryptoObject(cipher(mode)), 2));
    }

    private String decryptStored(String key) throws Exception {
        // Entries are kept Base64-encoded in the preferences, so reading one back means decoding
        // and then decrypting with the store's cipher.
        return new String(storage.storageCipher.decrypt(Base64.decode(preferences.getString(key, null), 0)));
    }

    @Test
    public void authenticatedCipherBecomesTheStoresCipher() throws Exception {
        authenticate(storage, ENCRYPT_MODE);
        assertNull(answer);
        // A later prompt's cipher unwraps the same app key.
        var later = new SecureStorage(storage.context);
        authenticate(later, DECRYPT_MODE);
        // A value encrypted by the first store decrypts in the second, which shows both hold the
        // same app key.
        assertEquals("v", new String(later.storageCipher.decrypt(storage.storageCipher.encrypt("v".getBytes()))));
    }

    @Test
    public void migrationReencryptsEveryEntryOrIsCancelled() throws Exception {
        var migration = new MultiTaskHandler(storage, cipher(ENCRYPT_MODE), new HashMap<>(Map.of("a", "1", "b", "2")), preferences, this, 5);
        // An error before success is reported through the callback as a cancelled migration.
        migration.onError(new Exception());
        assertEquals("Migration cancelled: Biometric authentication failed", answer);
        // Success then re-encrypts both entries into the preferences under their own keys.
        migration.onSuccess(null);
        assertNull(answer);
        assertEquals("1", decryptStored("a"));
        assertEquals("2", decryptStored("b"));
    }

    @Test
    public void relocationStoresTheDecryptedAppKey() throws Exception {
        // The wrapped key is the encrypted form of known bytes, so the decrypt cipher yields those
        // bytes back for storage.
        new MultiTaskHandler(new MultiRoleHandler(storage, null, null, 22, false), new StorageConfig(storage.context, null),
                cipher(DECRYPT_MODE), cipher(ENCRYPT_MODE).doFinal("key".getBytes()), this, 7).onSuccess(null);
        assertNull(answer);
        // The key is stored as Base64 with Android's default flags, which end the text with a
        // newline.
        assertEquals("a2V5\n", preferences.getString("BVGhinzTuxvS8tUBjn2M8GDVmtnQcMTBoE5CzLEWgkL2bQDduRWITXxENBDrG", null));
    }
}
