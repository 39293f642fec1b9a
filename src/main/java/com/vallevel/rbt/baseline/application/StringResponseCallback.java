/*
 * Handles a call that returns a String. On success it does not report to the ResultCallback
 * directly but starts a parent info fetch on the connector with a FamilyInfoCallback holding this
 * object and the string. Errors go to the ResultCallback as text.
 */
package com.vallevel.rbt.baseline.application;

import app.net.callback.ResultCallback;
import app.prefs.FamilyInfoCallback;
import app.callback.Callback2;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class StringResponseCallback implements Callback2 {
  public final ResultCallback callback;
  
  private final RbtConnector connector;
  
  public StringResponseCallback(RbtConnector connector, ResultCallback callback) {
    this.connector = connector;
    this.callback = callback;
  }
  
  @Override
  public void onError(ErrorResponse errorResponse) {
    this.callback.onFailure(AppUtils.getErrorText(this.connector.appContext, errorResponse));
  }
  
  @Override
  public void onSuccess(Object result) {
    String str = (String)result;
    this.connector.fetchParentInfo(new FamilyInfoCallback(this, str));
  }
}
