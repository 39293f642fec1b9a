/*
 * Passes the outcome of a song list call to a ResultCallback. Errors become text via AppUtils and
 * the connector's app context, and success hands on the result as a ListOfSongsResponseDTO.
 */
package com.vallevel.rbt.baseline.application;

import app.net.callback.ResultCallback;
import app.callback.Callback2;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class SongsListCallback implements Callback2 {
  private final ResultCallback callback;

  private final RbtConnector connector;

  public SongsListCallback(RbtConnector connector, ResultCallback callback) {
    this.connector = connector;
    this.callback = callback;
  }

  @Override
  public void onError(ErrorResponse errorResponse) {
    this.callback.onFailure(AppUtils.getErrorText(this.connector.appContext, errorResponse));
  }

  @Override
  public void onSuccess(Object result) {
    // The cast throws ClassCastException if the result has another type.
    ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO)result;
    this.callback.onSuccess(songs);
  }
}
