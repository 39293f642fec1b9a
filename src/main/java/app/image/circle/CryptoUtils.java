package app.image.circle;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Decrypts the given text, using the given key. The text holds three base64 encoded fields
     * separated by ']': the salt, the IV and the cipher text. The key is derived from the key
     * string and the salt, and the cipher text is decoded using AES/CBC/PKCS5Padding with that
     * key and the decoded IV.
     *
     * @param cryptedBase64 The encrypted text to decrypt.
     * @param keyString     The key to use for decryption.
     * @return the decoded clear text.
     */
    public static String decrypt(final String cryptedBase64, final String keyString) {
        // Base64 never contains ']'. split drops trailing empty strings, so input ending in ']'
        // yields too few fields and is rejected.
        final String[] fields = cryptedBase64.split("]");
        if (fields.length != 3)
            throw new IllegalArgumentException("Invalid encypted text format");

        final byte[] salt = decodeBase64(fields[0]);
        final byte[] iv = decodeBase64(fields[1]);
        final byte[] cipherBytes = decodeBase64(fields[2]);
        final SecretKey key = deriveKey(keyString, salt);

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES/CBC needs a 16-byte IV, otherwise init throws and the error is rethrown
            // unchecked.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // A wrong key or corrupted text usually fails here on padding and surfaces as a
            // RuntimeException.
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            final String plainText = new String(plainBytes, "UTF-8");
            return plainText;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Derives a 256-bit AES key from the given string and salt using PBKDF2/HMAC-SHA1
     *
     * @param keyString The key string to derive the key from.
     * @param salt      The salt to use to secure the key.
     * @return the derived key.
     */
    public static SecretKey deriveKey(final String keyString, final byte[] salt) {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // Uses 1000 iterations and a 256-bit key. The encrypting side must use the same key
            // string, salt and count to get a matching key.
            final KeySpec spec = new PBEKeySpec(keyString.toCharArray(), salt, 1000, 256);
            final SecretKey key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
            return key;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * @param data The data to get the base64 equivalent of.
     * @return the base64 string representing the given binary data.
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @param base64 The base64 string to decode.
     * @return the binary data represented by the string.
     */
    public static byte[] decodeBase64(String base64) {
        // Throws IllegalArgumentException on malformed base64.
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
