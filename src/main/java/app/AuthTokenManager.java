package app;

import app.callback.Callback2;
import app.client.ApiRequests;

/**
 * Asks the server for a new auth token. AuthTokenRequest saves it to the session before
 * callback hears of it.
 */
public class AuthTokenManager {

    public static void refreshToken(Callback2<String> callback) {
        ApiRequests.getInstance();
        ApiRequests.fetchString(callback);
    }
}
