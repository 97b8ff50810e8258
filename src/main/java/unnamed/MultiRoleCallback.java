/*
 * create makes sure a 2048-bit RSA pair exists in the Android Keystore under the config's alias
 * and returns a kind-1 instance that holds only that alias. wrapKey encrypts an AES key with the
 * pair's public key and unwrapKey recovers it with the private key, which stays inside the
 * Keystore. fromCipher loads the store's cipher from the preferences using an already
 * authenticated cipher. The Keystore is opened fresh on each call, so instances keep no state
 * except kind and value.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;
import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Small callbacks by kind: 0 the RSA key-cipher factory (create), 1 the RSA key cipher of the
 * Android Keystore pair whose alias is in value (wrapKey, unwrapKey), 2 the storage-cipher factory
 * (fromCipher), 17 the loader's releaser (accept shuts down the executor it is given).
 */
public final class MultiRoleCallback {
    // The Android Keystore takes OAEP with SHA-256 only together with MGF1 over SHA-1.
    private static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
            PSource.PSpecified.DEFAULT);

    public final int kind;
    /**
     * For kind 1 this is the Keystore alias; the other kinds do not read it.
     */
    public final Object value;

    public MultiRoleCallback(int kind) {
        this(kind, null);
    }

    public MultiRoleCallback(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Shuts down whatever ExecutorService it gets, whatever the kind.
     */
    public void accept(Object value) {
        ((ExecutorService) value).shutdown();
    }

    /** The key cipher for config.keyAlias; the RSA pair is made on first use. */
    public MultiRoleCallback create(Context context, StorageConfig config) throws Exception {
        // getKey returns null only when the alias is absent, and a generated pair stays in the
        // Keystore, so generation happens once per alias.
        if (keyStore().getKey(config.keyAlias, null) == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // The Keystore enforces these settings, so the pair only accepts SHA-256 OAEP,
            // matching the cipher transformation used in wrapKey and unwrapKey.
            generator.initialize(new KeyGenParameterSpec.Builder(config.keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setKeySize(2048)
                    .build());
            generator.generateKeyPair();
        }
        // The returned callback holds only the alias, and each wrap or unwrap looks the key up
        // again by that name.
        return new MultiRoleCallback(1, config.keyAlias);
    }

    public byte[] wrapKey(Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        // Wrapping uses the certificate's public key; with a 2048-bit key, OAEP with SHA-256 fits
        // at most 256 - 2*32 - 2 = 190 bytes, enough for an AES key.
        cipher.init(Cipher.WRAP_MODE, keyStore().getCertificate((String) value).getPublicKey(), OAEP);
        return cipher.wrap(key);
    }

    public Key unwrapKey(byte[] wrapped) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.UNWRAP_MODE, keyStore().getKey((String) value, null), OAEP);
        // The unwrapped bytes are rebuilt as an AES SecretKey; a wrong key or corrupt data makes
        // this throw.
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    /**
     * The store's cipher over the biometric app key, which the authenticated cipher unwraps; on
     * first use a new key is made and kept wrapped by it.
     */
    public StorageCipher fromCipher(Context context, Cipher cipher) throws Exception {
        // The key is kept in the "FlutterSecureKeyStorage" preferences under a fixed entry name,
        // and StorageCipher.load handles both unwrapping and the first-use case.
        return StorageCipher.load(context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE),
                "BVGhinzTuxvS8tUBjn2M8GDVmtnQcMTBoE5CzLEWgkL2bQDduRWITXxENBDrG", cipher);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before use; load(null) reads nothing from a
        // stream.
        keyStore.load(null);
        return keyStore;
    }
}
