/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: RSA key pairs
 * kept in memory by alias. Only what the secure store calls: KeyStore load, getKey, getCertificate
 * (for the public key) and KeyPairGenerator "RSA" set up with a KeyGenParameterSpec.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {
    static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1", "stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers a fresh stand-in, with no key pairs. */
    public static void install() {
        PAIRS.clear();
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    static <T> T unsupported() {
        throw new UnsupportedOperationException("not in the AndroidKeyStore stand-in");
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        public void initialize(int a, SecureRandom b) { unsupported(); }
        /**
         * Unlike the real provider, whose keys enforce the purposes and paddings in the spec, this
         * one uses only the key size and alias and ignores the random source.
         */
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(spec.getKeySize());
                KeyPair pair = generator.generateKeyPair();
                // Pairs are plain software keys in this map, and a new pair replaces any pair
                // under the same alias.
                PAIRS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        public void engineLoad(InputStream stream, char[] password) { }
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            // The real store gives an encodable X.509 certificate; this one only carries the
            // public key.
            return pair == null ? null : new Certificate("X.509") {
                public PublicKey getPublicKey() { return pair.getPublic(); }
                public byte[] getEncoded() { return unsupported(); }
                public void verify(PublicKey a) { unsupported(); }
                public void verify(PublicKey a, String b) { unsupported(); }
                public String toString() { return alias; }
            };
        }

        // The rest KeyStoreSpi requires; the store never calls them.
        public Certificate[] engineGetCertificateChain(String a) { return unsupported(); }
        public Date engineGetCreationDate(String a) { return unsupported(); }
        public void engineSetKeyEntry(String a, Key b, char[] c, Certificate[] d) { unsupported(); }
        public void engineSetKeyEntry(String a, byte[] b, Certificate[] c) { unsupported(); }
        public void engineSetCertificateEntry(String a, Certificate b) { unsupported(); }
        public void engineDeleteEntry(String a) { unsupported(); }
        public Enumeration<String> engineAliases() { return unsupported(); }
        public boolean engineContainsAlias(String a) { return unsupported(); }
        public int engineSize() { return unsupported(); }
        public boolean engineIsKeyEntry(String a) { return unsupported(); }
        public boolean engineIsCertificateEntry(String a) { return unsupported(); }
        public String engineGetCertificateAlias(Certificate a) { return unsupported(); }
        public void engineStore(OutputStream a, char[] b) { unsupported(); }
    }
}
