/*
 * Holds MACException, an unchecked exception carrying a message and its cause.
 */
package com.vallevel.baseline.http;

public class Crypto {

    public static class MACException extends RuntimeException {
        public MACException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
