/*
 * Carries only a message; the constructor sets no cause.
 */
package com.vallevel.rbt.baseline.exception;

/**
 * The app's unchecked exceptions.
 */
public class BaseRuntimeException extends RuntimeException
{
    public BaseRuntimeException(String message)
    {
        super(message);
    }
}
