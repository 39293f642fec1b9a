/*
 * Holds raw HMAC key bytes taken from a Builder. getHmacKey returns a clone, so changing the
 * returned array leaves the stored one untouched.
 */
package app.crypto;

public final class HmacKey
{
    public final byte[] hmacKey;
    
    public HmacKey(final Builder builder) {
        // Stores the builder's array itself, so later writes through builder.key still change it.
        this.hmacKey = builder.key;
        new StringBuilder("Constructor").append(this.hmacKey).append("").toString();
        final String encodedKey = builder.encodedKey;
        final int keyLength = builder.keyLength;
    }
    
    public byte[] getHmacKey() {
        new StringBuilder("getHmacKey").append(this.hmacKey).append("").toString();
        return this.hmacKey.clone();
    }
    
    public static class Builder
    {
        public byte[] key;
        public String encodedKey;
        public int keyLength;
        
        public Builder() {
            super();
        }
    }
}
