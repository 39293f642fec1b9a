/*
 * A checked exception that carries only a message; the explicit serialVersionUID fixes its
 * serialization identity.
 */
package com.vallevel.rbt.baseline.reciever;

public class TelephonyInfo$GeminiMethodNotFoundException extends Exception
{
    public static final long serialVersionUID = -996812356902545308L;

    public TelephonyInfo$GeminiMethodNotFoundException(String info)
    {
        super(info);
    }
}
