package app.api.requests;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.HmacKey;
import app.crypto.HmacUtils;
import app.crypto2.CryptoUtils;

/**
 * The state the request factory holders share: the one factory that builds every API request, and
 * the session keys of the SecureAuthenticationFlow. generateKeys makes an AES-256 key, a 16-byte IV
 * and an HMAC-SHA256 key; the AES and HMAC keys travel to the server RSA-encrypted under
 * serverPublicKey, and later requests (validateOTP) reuse the same keys without sending them again.
 */
public class SharedState {

    public static SharedState instance;

    /**
     * The server's RSA public key, Base64 of its X.509 (SubjectPublicKeyInfo) encoding; supplied per
     * operator, like the other placeholders in BaselineApplication.
     */
    public static String serverPublicKey = "<SECURE_AUTHENTICATION_PUBLIC_KEY>";

    public final RequestFactory factory = new DefaultRequestFactory();

    public byte[] aesKey;
    public byte[] iv;
    public HmacKey hmacKey;
    public String clientToken;

    public void generateKeys() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            aesKey = generator.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        iv = new byte[16];
        CryptoUtils.secureRandom.nextBytes(iv);
        hmacKey = HmacUtils.generateKey();
    }

    /**
     * AES/CBC/PKCS5Padding under the session key and IV, Base64 NO_WRAP. The same value always gives
     * the same ciphertext within one session.
     */
    public String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return CryptoUtils.encodeBase64(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A random 32-byte nonce in Base64, covered by the request's HMAC. renew makes a new one;
     * otherwise the current one is kept.
     */
    public String generateClientToken(boolean renew) {
        if (renew || clientToken == null) {
            byte[] token = new byte[32];
            CryptoUtils.secureRandom.nextBytes(token);
            clientToken = CryptoUtils.encodeBase64(token);
        }
        return clientToken;
    }

    /**
     * The AES key followed by the HMAC key, encrypted with RSA/ECB/OAEPWithSHA-1AndMGF1Padding under
     * serverPublicKey, in Base64 NO_WRAP.
     */
    public String getRsaEncryptedPayload() {
        byte[] hmacKeyBytes = hmacKey.getHmacKey();
        byte[] keys = Arrays.copyOf(aesKey, aesKey.length + hmacKeyBytes.length);
        System.arraycopy(hmacKeyBytes, 0, keys, aesKey.length, hmacKeyBytes.length);
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(CryptoUtils.decodeBase64(serverPublicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return CryptoUtils.encodeBase64(cipher.doFinal(keys));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBase64Iv() {
        return CryptoUtils.encodeBase64(iv);
    }

    /**
     * HMAC-SHA256 under the session HMAC key over the parts joined in the given order.
     */
    public String computeHmac(String... parts) {
        return HmacUtils.sign(hmacKey.getHmacKey(), Arrays.asList(parts));
    }
}
