package com.vallevel.rbt.baseline.exception;

/**
 * The app's checked exceptions.
 */
public class BaseException extends Exception
{
    public BaseException(String message)
    {
        super(message);
    }
}
