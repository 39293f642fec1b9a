/*
 * IOException subtype that always reports the same fixed message text.
 */
package com.vallevel.baseline.http.api_action.errormodule;

import java.io.IOException;

public class NoConnectionException extends IOException {
    @Override
    public String getMessage() {
        return "No Connection exception";
    }
}
