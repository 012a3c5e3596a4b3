/*
 * Encrypts and decrypts byte arrays with AES-256-GCM keys kept in the Android Keystore, one key
 * per alias. encrypt replaces the alias's key before each use, so data encrypted earlier under
 * that alias normally can no longer be decrypted. Both directions fetch the key through getEntry,
 * which loads the shared static KeyStore on first need. A missing key yields an empty array rather
 * than an exception. The array that encrypt returns is exactly the input format decrypt expects.
 */
package app.sysinfo;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

public final class KeyStoreCipher {
    /**
     * Shared keystore handle, loaded by whichever method first finds it null; loading with null
     * parameters is how the Android Keystore is opened.
     */
    public static KeyStore keyStore;

    // Input layout: 12-byte GCM IV followed by the ciphertext.
    @RequiresApi(api = 23)
    public static byte[] decrypt(byte[] data, String alias) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Input shorter than 12 bytes makes the next copy throw IllegalArgumentException, because
        // its start index would exceed its end.
        byte[] iv = Arrays.copyOfRange(data, 0, 12);
        byte[] ciphertext = Arrays.copyOfRange(data, 12, data.length);
        KeyStore.Entry entry = getEntry(alias);
        // A missing alias, or a keystore that fails to load, gives an empty array here rather than
        // an exception, because getEntry swallows errors.
        if (entry == null) {
            return new byte[0];
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidKeyStoreBCWorkaround");
        // A wrong key or altered bytes make doFinal throw
        // AEADBadTagException, a BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), new GCMParameterSpec(128, iv));
        return cipher.doFinal(ciphertext);
    }

    // Replaces any existing key under the alias, then returns IV followed by the ciphertext.
    @RequiresApi(api = 23)
    public static byte[] encrypt(byte[] plaintext, String alias) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            // Deleting first makes createKey below generate a new key. If deletion throws, the
            // error is ignored and createKey keeps the existing key.
            if (keyStore.containsAlias(alias)) {
                try {
                    if (keyStore == null) {
                        keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                    }
                    keyStore.deleteEntry(alias);
                } catch (Exception unused) {
                }
            }
            createKey(keyStore, alias);
        } catch (Exception e) {
            throw new InvalidKeyException("Unable to prepare key for alias", e);
        }
        // Keystore errors above, other than a failed deletion, are thrown as InvalidKeyException.
        // If no key can be read afterwards, the method returns an empty array.
        KeyStore.Entry entry = getEntry(alias);
        if (entry == null) {
            return new byte[0];
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidKeyStoreBCWorkaround");
        // No IV is passed, so the keystore picks a random 12-byte one,
        // which is read back and stored in front. For example, 5 plaintext bytes give 12 + 5 + 16
        // tag = 33 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        byte[] iv = cipher.getIV();
        byte[] ciphertext = cipher.doFinal(plaintext);
        // The IV goes first, then the ciphertext with its 16-byte tag appended, which is the split
        // decrypt performs.
        byte[] result = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(ciphertext, 0, result, iv.length, ciphertext.length);
        return result;
    }

    /**
     * Generates a 256-bit AES key under the alias only when none exists, limited to GCM with no
     * padding to match the cipher both methods use. Randomized encryption stays at its default, so
     * the keystore rejects a caller-chosen IV when encrypting; that is why encrypt lets the
     * keystore pick one.
     */
    @RequiresApi(api = 23)
    public static void createKey(KeyStore keyStore, String alias) throws InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        keyStore.size();
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setKeySize(256)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_NONE).build());
            keyGenerator.generateKey();
        }
        keyStore.size();
    }

    /**
     * Returns the entry only when it holds a private or secret key. Certificate-only entries,
     * missing aliases and any keystore error all give null.
     */
    public static KeyStore.Entry getEntry(String alias) {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if ((entry instanceof KeyStore.PrivateKeyEntry) || (entry instanceof KeyStore.SecretKeyEntry)) {
                return entry;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
