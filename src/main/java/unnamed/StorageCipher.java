/*
 * Loads or makes the AES key, then encrypts and decrypts values with it. load either unwraps a
 * stored key through keyCipher, or makes a key, wraps it and stores it Base64-encoded under name.
 * encrypt prepends a random IV, and decrypt reads it back from the first 12 bytes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The store's value cipher: AES/GCM under a 16-byte key, the 12-byte IV before the encrypted text. */
public final class StorageCipher {
    public final SecretKeySpec key;

    public StorageCipher(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * The cipher over the AES key kept under name in keys, wrapped by keyCipher (an authenticated
     * Cipher or an RSA key cipher); a missing key is made and stored wrapped.
     */
    public static StorageCipher load(SharedPreferences keys, String name, Object keyCipher) throws Exception {
        String wrapped = keys.getString(name, null);
        if (wrapped != null) {
            byte[] bytes = Base64.decode(wrapped, Base64.DEFAULT);
            // A keyCipher that is not a Cipher is cast to MultiRoleCallback, so any other type
            // throws ClassCastException.
            return new StorageCipher(keyCipher instanceof Cipher cipher ? cipher.doFinal(bytes)
                    : ((MultiRoleCallback) keyCipher).unwrapKey(bytes).getEncoded());
        }
        // Sixteen random bytes give an AES-128 key.
        StorageCipher created = new StorageCipher(random(16));
        byte[] bytes = keyCipher instanceof Cipher cipher ? cipher.doFinal(created.key.getEncoded())
                : ((MultiRoleCallback) keyCipher).wrapKey(created.key);
        // apply writes asynchronously, and the returned cipher is usable at once either way.
        keys.edit().putString(name, Base64.encodeToString(bytes, Base64.DEFAULT)).apply();
        return created;
    }

    public byte[] encrypt(byte[] input) throws Exception {
        // A new random IV for each call, as GCM must never repeat an IV under one key.
        byte[] iv = random(12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // For 10 input bytes getOutputSize is 26 (the text plus the 16-byte tag), so output is 38
        // bytes with the IV copied into the first 12.
        byte[] output = Arrays.copyOf(iv, 12 + cipher.getOutputSize(input.length));
        cipher.doFinal(input, 0, input.length, output, 12);
        return output;
    }

    public byte[] decrypt(byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, input, 0, 12));
        // A wrong key or altered bytes fail the tag check and throw; input shorter than 12 bytes
        // fails already at init.
        return cipher.doFinal(input, 12, input.length - 12);
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
