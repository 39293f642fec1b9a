/*
 * Exception type whose only constructor passes its message straight to BaseRuntimeException.
 */
package com.vallevel.rbt.baseline.exception;

public class IllegalFragmentBindingException extends BaseRuntimeException
{
    public IllegalFragmentBindingException(String message)
    {
        super(message);
    }
}
