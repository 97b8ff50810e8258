/*
 * Reads the store's names and flags from an options map once, filling in defaults for absent
 * entries, and derives the key alias from a fixed base built on the package name. The private
 * constructor takes every field, so withNamespace and legacyConfig copy all settings and change
 * only the namespace and the alias computed from it.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The store's settings from a call's "options" map (values as text or booleans):
 * sharedPreferencesName, preferencesKeyPrefix, resetOnError, biometricOnly. A config made by
 * withNamespace is a legacy one: its RSA key alias ends with the namespace.
 */
public final class StorageConfig {
    private final String preferencesName;
    private final String baseAlias;
    private final String namespace;
    public final String keyPrefix;
    public final String keyAlias;
    public final boolean resetOnError;
    public final boolean biometricOnly;

    public StorageConfig(Context context, Map<?, ?> options) {
        // Flags are true only when the option's text is exactly "true", so a Boolean true and the
        // string "true" both work, while "TRUE" or "yes" give false.
        this(text(options, "sharedPreferencesName", "FlutterSecureStorage"),
                text(options, "preferencesKeyPrefix", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg"),
                context.getPackageName() + ".FlutterSecureStoragePluginKey", null,
                "true".equals(text(options, "resetOnError", null)), "true".equals(text(options, "biometricOnly", null)));
    }

    private StorageConfig(String preferencesName, String keyPrefix, String baseAlias, String namespace,
            boolean resetOnError, boolean biometricOnly) {
        this.preferencesName = preferencesName;
        this.keyPrefix = keyPrefix;
        this.baseAlias = baseAlias;
        this.namespace = namespace;
        // With namespace "n" the alias is the base alias followed by "_n"; without a namespace it
        // is the base alias itself.
        this.keyAlias = namespace == null ? baseAlias : baseAlias + "_" + namespace;
        this.resetOnError = resetOnError;
        this.biometricOnly = biometricOnly;
    }

    private static String text(Map<?, ?> options, String key, String fallback) {
        // A null options map yields every default.
        Object value = options == null ? null : options.get(key);
        return value == null ? fallback : value.toString();
    }

    public String getPreferencesName() {
        return preferencesName;
    }

    public boolean isLegacyNamespace() {
        return namespace != null;
    }

    /** This config without the namespace. */
    public StorageConfig legacyConfig() {
        return withNamespace(null);
    }

    public StorageConfig withNamespace(String namespace) {
        return new StorageConfig(preferencesName, keyPrefix, baseAlias, namespace, resetOnError, biometricOnly);
    }
}
