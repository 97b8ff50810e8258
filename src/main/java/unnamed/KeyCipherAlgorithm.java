/*
 * A single algorithm whose factory is a kind-0 MultiRoleCallback; its create makes or reuses the
 * Keystore RSA pair for a config's alias.
 */
package unnamed;

/** How the store's AES key is wrapped; factory makes the key cipher for a config. */
public enum KeyCipherAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new MultiRoleCallback(0));

    public final MultiRoleCallback factory;

    KeyCipherAlgorithm(MultiRoleCallback factory) {
        this.factory = factory;
    }
}
