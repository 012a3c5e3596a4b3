/*
 * Encrypts a string for storage and back. encrypt draws a fresh 12-byte IV on each call, so the
 * same text gives different output each time, and decrypt splits that IV off the front before
 * decrypting the rest. GCM appends a 128-bit tag, which makes decrypt throw on altered or wrong
 * input.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account fields of the HTTP DNS config for the preference file: AES-GCM with a
 * random IV put in front of the cipher text, Base64 encoded.
 */
public final class CryptoUtils {
    private static final int IV_LENGTH = 12;

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest("http-dns-config".getBytes(StandardCharsets.UTF_8));
        // AES-128 key taken as the first 16 bytes of a SHA-256 digest, recomputed on every call.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Layout is the 12-byte IV, then the cipher text with its 16-byte tag; a 5-byte text gives
        // 33 bytes, or 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) throws Exception {
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from bytes 0 to 11 of the decoded data, which matches encrypt's layout.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
