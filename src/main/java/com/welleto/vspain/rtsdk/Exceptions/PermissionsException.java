package com.welleto.vspain.rtsdk.Exceptions;

/**
 * Checked exception, so callers must catch or declare it. It adds nothing to Exception.
 */
public class PermissionsException extends Exception {
    //it is custom exception class which is required to extend only Exception class
}
