package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key (SHA-256 of the key text) and a 16-byte IV (the first
 * half of SHA-256 of the IV text). The result is Base64 NO_WRAP.
 */
public final class MsisdnEncryptor {

    public static String encrypt(String msisdn, String key, String iv) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = Arrays.copyOf(digest.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        byte[] cipherBytes = cipher.doFinal(msisdn.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
    }
}
