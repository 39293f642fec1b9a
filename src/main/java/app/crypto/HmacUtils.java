/*
 * Generates 256-bit HmacSHA256 keys and signs a list of strings with HMAC-SHA256, returning Base64
 * text. A missing algorithm or an unusable key is rethrown as MACException with the cause
 * attached.
 */
package app.crypto;

import android.util.Base64;

import com.vallevel.baseline.http.Crypto.MACException;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class HmacUtils
{
    public static final Charset utf8Charset;
    
    public static HmacKey generateKey() {
        try {
            final KeyGenerator instance = KeyGenerator.getInstance("HmacSHA256");
            instance.init(256);
            final SecretKey generateKey = instance.generateKey();
            final HmacKey.Builder builder = new HmacKey.Builder();
            builder.key = generateKey.getEncoded();
            // Flag 2 is Base64.NO_WRAP, which gives one line with no line breaks.
            builder.encodedKey = Base64.encodeToString(generateKey.getEncoded(), 2);
            // 32 bytes matches the 256 bits passed to init above.
            builder.keyLength = 32;
            return new HmacKey(builder);
        }
        catch (NoSuchAlgorithmException cause) {
            throw new MACException("NoSuchAlgorithmException occurred. Key being request is for HMAC algorithm, but this cryptographic algorithm is not available in the environment.", cause);
        }
    }
    
    /**
     * Strings are joined with no separator, so ["ab","c"] and ["a","bc"] give the same bytes and
     * the same signature; a null list throws NullPointerException.
     */
    public static String sign(final byte[] key, final List<String> list) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
        }
        final byte[] bytes = sb.toString().getBytes(HmacUtils.utf8Charset);
        try {
            // SecretKeySpec throws IllegalArgumentException for a null or empty key, and that
            // exception is not wrapped in MACException.
            final SecretKeySpec spec = new SecretKeySpec(key, "HmacSHA256");
            final Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(spec);
            return Base64.encodeToString(instance.doFinal(bytes), 2);
        }
        catch (NoSuchAlgorithmException cause) {
            throw new MACException("NoSuchAlgorithmException occurred. Key being request is for HMAC algorithm, but this cryptographic algorithm is not available in the environment.", cause);
        }
        catch (InvalidKeyException cause2) {
            throw new MACException("InvalidKeyException while preparing MAC. Key being used is not valid. It could be due to invalid encoding, wrong length or uninitialized.", cause2);
        }
    }
    
    static {
        // UTF-8 is a charset every Java platform must support, so this lookup cannot fail.
        utf8Charset = Charset.forName("UTF-8");
    }
}
