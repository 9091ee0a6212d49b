/*
 * Makes a security provider named AndroidKeyStore with two services, an AES KeyGenerator and a
 * KeyStore, which share the static KEYS map. Generator takes the alias from a KeyGenParameterSpec
 * and makes a SunJCE AES key under it, and Store then finds that key by the same alias. install
 * must run before either service is asked for. Keys stay for the whole JVM and are shared by every
 * store and test until an entry is deleted.
 */
package testsupport;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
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

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's "AndroidKeyStore", which Robolectric does not have: AES keys made by alias and kept
 * for the rest of the run, so the SDK's encrypted preferences work as they do on a device.
 */
public final class DeviceKeyStore extends Provider {

    /**
     * Static because the JCA makes a new Generator or Store for each getInstance call, and the key
     * has to outlive that object. ConcurrentHashMap takes no null keys, so a null alias throws
     * here.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "the device's key store, for tests");
        // Each entry maps a service type and algorithm to a class name that the JCA builds by
        // reflection, which is why the nested classes are public and static.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static void install() {
        // The guard keeps repeated calls, one per test for example, from adding a second instance;
        // Security.addProvider puts the provider last in preference order.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias is kept; key size, purposes and the other spec settings are ignored,
            // and any other parameter type throws ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Without a spec there is no alias to file the key under, so the key-size form below
            // is refused the same way.
            throw new UnsupportedOperationException("a key needs its KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a key needs its KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE makes sure this call never comes back to this provider's own AES
                // generator.
                SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                // A second key for the same alias replaces the first. If init never ran, the alias
                // is null, so this throws and the catch turns it into IllegalStateException.
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored, and an alias that was never generated gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a secret key, so this gives the same answer as engineContainsAlias.
            return KEYS.containsKey(alias);
        }

        /**
         * KeyStore refuses other calls until load has run; the keys already sit in KEYS, so
         * nothing is read.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        /**
         * No certificates or creation dates are kept, so each of these lookups is empty.
         */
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

        /**
         * Entries come only from Generator; storing a key, raw bytes or a certificate by hand is
         * refused.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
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
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
