/*
 * Encrypts and decrypts byte arrays with one AES key, built once when the class loads. encrypt
 * draws a fresh 16-byte IV for each call and writes it in front of the cipher text; decrypt reads
 * the IV back from those same 16 bytes. Every cipher failure is rethrown as IllegalStateException,
 * so callers never handle checked exceptions.
 */
package app.support;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values the app stores or hands between screens (camera address, user name
 * and password). The output is a random 16-byte IV followed by the CBC cipher text.
 */
public final class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Built by key() in the static initializer, so every call uses the same key.
     */
    private static final SecretKeySpec KEY = key();

    private CryptoUtil() {
    }

    private static SecretKeySpec key() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("jp.co.minovan.cctvviewer.CAMERA_INFO".getBytes());
            // Only the first 16 of the digest's 32 bytes are used, which gives an AES-128 key.
            return new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(final byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV for each call means the same input encrypts differently each time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            // PKCS5 padding always adds 1 to 16 bytes: 5 input bytes give 16 bytes of cipher text
            // and 37 bytes out, while 16 input bytes give 32 and 48 out.
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null input (a camera whose password is not saved) gives an empty array.
     */
    public static byte[] decrypt(final byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the first 16 bytes, and the cipher text is everything after them. A wrong
            // key or damaged bytes fail the padding check and surface as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
