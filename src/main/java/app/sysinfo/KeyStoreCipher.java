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

/**
 * AES-GCM with 256-bit keys kept in the Android keystore under a caller-given alias. The store is
 * loaded lazily and shared by all methods.
 */
public final class KeyStoreCipher {
    public static KeyStore keyStore;

    // Input layout: 12-byte GCM IV followed by the ciphertext.
    @RequiresApi(api = 23)
    public static byte[] decrypt(byte[] bArr, String s) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, 12);
        // Input shorter than 12 bytes makes this range invalid and throws
        // IllegalArgumentException.
        byte[] copyOfRange2 = Arrays.copyOfRange(bArr, 12, bArr.length);
        // With no key under the alias, an empty array is returned instead of an exception.
        KeyStore.Entry entry = getEntry(s);
        if (entry == null) {
            return new byte[0];
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidKeyStoreBCWorkaround");
        // A wrong key or altered bytes make doFinal throw
        // AEADBadTagException, a BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), new GCMParameterSpec(128, copyOfRange));
        return cipher.doFinal(copyOfRange2);
    }

    // Replaces any existing key under the alias, then returns IV followed by the ciphertext.
    @RequiresApi(api = 23)
    public static byte[] encrypt(byte[] bArr, String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Each call generates a new key, so data encrypted earlier under the same alias can no
        // longer be decrypted.
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            if (keyStore.containsAlias(str)) {
                try {
                    if (keyStore == null) {
                        keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                    }
                    // If deletion fails, createKey keeps the old key because it only generates a
                    // key when the alias is absent.
                    keyStore.deleteEntry(str);
                } catch (Exception unused) {
                }
            }
            createKey(keyStore, str);
        } catch (Exception e) {
            throw new InvalidKeyException("Unable to prepare key for alias", e);
        }
        // Keystore errors above, other than a failed deletion, are thrown as InvalidKeyException.
        // If no key can be read afterwards, the method returns an empty array.
        KeyStore.Entry entry = getEntry(str);
        if (entry == null) {
            return new byte[0];
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidKeyStoreBCWorkaround");
        // No IV is passed, so the keystore picks a random 12-byte one,
        // which is read back and stored in front. For example, 5 plaintext bytes give 12 + 5 + 16
        // tag = 33 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        byte[] iv = cipher.getIV();
        byte[] doFinal = cipher.doFinal(bArr);
        byte[] bArr2 = new byte[iv.length + doFinal.length];
        System.arraycopy(iv, 0, bArr2, 0, iv.length);
        System.arraycopy(doFinal, 0, bArr2, iv.length, doFinal.length);
        return bArr2;
    }

    /**
     * Creates a 256-bit AES key limited to GCM without padding, for encrypt and decrypt. It does
     * nothing if the alias already exists.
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
     * Returns null on any keystore error, or when the entry is neither a private-key nor a
     * secret-key entry.
     */
    public static KeyStore.Entry getEntry(String str) {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            KeyStore.Entry entry = keyStore.getEntry(str, null);
            if ((entry instanceof KeyStore.PrivateKeyEntry) || (entry instanceof KeyStore.SecretKeyEntry)) {
                return entry;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
