/*
 * Handles the result of a login call. On error it turns the ErrorResponse into text through
 * AppUtils and reports it to the ResultCallback. On success it treats the result as a String, asks
 * the connector to fetch child info through a ParentChildInfoCallback that wraps this object and
 * that string, and stores the auth token from AppUtils under "auth_token" in the AuthPrefs
 * preferences.
 */
package com.vallevel.rbt.baseline.application;

import app.net.callback.ResultCallback;
import app.prefs.ParentChildInfoCallback;
import app.callback.Callback2;
import app.tones.sdk.client.prefs.AuthPrefs;
import app.image.circle.AppUtils;
import app.util.StringStore;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class LoginCallback implements Callback2 {
  public final ResultCallback callback;
  
  private final RbtConnector connector;
  
  public LoginCallback(RbtConnector connector, ResultCallback callback) {
    this.connector = connector;
    this.callback = callback;
  }
  
  @Override
  public void onError(ErrorResponse errorResponse) {
    String str = AppUtils.getErrorText(this.connector.appContext, errorResponse);
    // The error code with ordinal 3 is reported without a message
    String message = errorResponse.getCode() != null && errorResponse.getCode().ordinal() == 3 ? "" : str;
    this.callback.onFailure(message);
  }
  
  @Override
  public void onSuccess(Object result) {
    // Throws ClassCastException if the result is not a String.
    String str = (String)result;
    this.connector.fetchChildInfo(new ParentChildInfoCallback(this, str));
    // The child info fetch is started before the token is saved.
    String authToken = AppUtils.getAuthToken();
    StringStore.putString(AuthPrefs.getInstance(this.connector.context).preferences, "auth_token", authToken);
  }
}
