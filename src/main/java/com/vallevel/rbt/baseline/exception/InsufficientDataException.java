/*
 * Exception type carrying only a message, which its constructor hands to BaseException.
 */
package com.vallevel.rbt.baseline.exception;

public class InsufficientDataException extends BaseException
{
    public InsufficientDataException(String message)
    {
        super(message);
    }
}
