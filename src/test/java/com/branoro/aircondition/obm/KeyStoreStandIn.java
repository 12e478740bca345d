/*
 * Registers a JCA provider named "AndroidKeyStore" that serves a KeyStore of that type and an AES
 * KeyGenerator, both working on one static map from alias to key. After install(), code
 * initialises the generator with a spec that has getKeystoreAlias() and generates a key, which is
 * filed under that alias. It later reads the key back through KeyStore.getKey with the same alias.
 * The store can list, read and delete keys, but it cannot take keys from outside, holds no
 * certificates and saves nothing.
 */
package com.branoro.aircondition.obm;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the phone's Android Keystore, which Robolectric lacks: the "AndroidKeyStore"
 * provider makes AES keys by the alias of their KeyGenParameterSpec and keeps them in memory.
 */
public final class KeyStoreStandIn extends Provider {

    /**
     * Static, so every Generator and Store the JCA creates sees the same keys for the life of the
     * class loader; ConcurrentHashMap throws NullPointerException on a null alias, so generating a
     * key before engineInit(spec) has set one fails here.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private KeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
        // The JCA builds these classes by name through their public no-argument constructors,
        // which is why both are public static nested classes.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Puts the stand-in in place (again, for the test's own class loader). */
    public static void install() {
        // addProvider adds nothing and returns -1 while a provider of the same name is installed,
        // so the old one is removed first and each install replaces the earlier instance.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeyStoreStandIn());
    }

    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Set by engineInit(spec) and used by every engineGenerateKey after it, so two keys
         * generated after one init land on the same alias, the second replacing the first.
         */
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                // Read by reflection, so any spec class with a public getKeystoreAlias() works; a
                // spec without it throws NoSuchMethodException, which is rethrown as
                // InvalidAlgorithmParameterException.
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Without a spec there is no alias to file the key under, so the init forms that take
            // none are refused.
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // A key generated for an alias already held overwrites the earlier one.
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a secret key, so any known alias is a key entry.
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Walks the live key set, so keys added or removed during the walk may or may not
            // appear.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        /**
         * Nothing is read: the keys already live in the shared map, so loading with any stream or
         * password leaves them as they are.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Entries come only from Generator.engineGenerateKey; setting a key from outside
            // fails.
            throw new KeyStoreException("Keys are made by the KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made by the KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("No certificates");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // Keys exist only in memory and are never written out.
            throw new UnsupportedOperationException("Kept in memory");
        }
    }
}
