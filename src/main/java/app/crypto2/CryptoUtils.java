package app.crypto2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The type Crypto utils.
 */
public class CryptoUtils {

	public static final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Decrypt string.
	 *
	 * @param ciphertext the ciphertext in the form salt]iv]cipher, each Base64
	 * @param password   the password
	 * @return the string
	 */
	public static String decrypt(String ciphertext, String password) {
		// Input must split into exactly salt, IV and ciphertext; split drops trailing empties, so
		// "a]b]" gives two fields and is rejected.
		String[] fields = ciphertext.split("]");
		if (fields.length != 3) {
			throw new IllegalArgumentException("Invalid encypted text format");
		}
		byte[] salt = decodeBase64(fields[0]);
		byte[] iv = decodeBase64(fields[1]);
		byte[] cipherBytes = decodeBase64(fields[2]);
		// The key is derived again on every call from the stored salt, so the same password with
		// another salt gives another key.
		SecretKey key = deriveKey(password, salt);

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			// A wrong password or damaged data usually fails here on padding and is rethrown
			// unchecked.
			byte[] plaintext = cipher.doFinal(cipherBytes);
			return new String(plaintext, "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Derive key secret key.
	 *
	 * @param password the password
	 * @param salt     the salt
	 * @return the secret key
	 */
	public static SecretKey deriveKey(String password, byte[] salt) {
		try {
			// PBKDF2 with 1000 iterations and 256 bits gives a 32-byte AES-256 key; changing
			// either value makes earlier ciphertexts undecryptable.
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
			return new SecretKeySpec(keyBytes, "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encode base 64 string.
	 *
	 * @param input the input
	 * @return the string
	 */
	public static String encodeBase64(byte[] input) {
		// NO_WRAP keeps the output on one line, so it can be joined with ']' and read back by
		// decodeBase64.
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	/**
	 * Decode base 64 byte [ ].
	 *
	 * @param str the str
	 * @return the byte [ ]
	 */
	public static byte[] decodeBase64(String str) {
		return Base64.decode(str, Base64.NO_WRAP);
	}
}
