/*
 * Holds key bytes and a text label filled in from a public Builder whose fields are set directly
 * before construction; the array is stored as given, not copied.
 */
package app.crypto;

public final class KeyBundle
{
    public final byte[] key;
    public final String keyText;

    public KeyBundle(Builder builder) {
        this.key = builder.keyBytes;
        String encodedKey = builder.encodedKey;
        int keyLength = builder.keyLength;
        final byte[] extraBytes = builder.extraBytes;
        this.keyText = builder.label;
    }
    
    public static class Builder {
        public byte[] keyBytes;
        public String encodedKey;
        public int keyLength;
        public byte[] extraBytes;
        public String label;
    }
}
