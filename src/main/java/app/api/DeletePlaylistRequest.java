/*
 * Deletes a whole user-defined playlist by id and reports the result to a Callback2 of String. The
 * constructor prepares the Retrofit call and finish sends it. A non-successful response is parsed
 * as an ErrorResponse tagged with the UDP key. When that error is an expired token, refreshToken
 * fetches a new one and the call is rebuilt and resent; once three sends have been made,
 * refreshToken reports an IllegalStateException-based error instead.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;

import app.callback.Callback2;
import app.client.ApiRequests;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletePlaylistRequest extends BaseApiRequest {

  public Call<Void> call;
  public int retryCount = 0;
  public Callback2<String> callback;
  public String playlistId;

  public DeletePlaylistRequest(String playlistId, Callback2<String> callback) {
    this.callback = callback;
    this.playlistId = playlistId;
    createCall();
  }

  @Override
  public void cancel() {
    if (call != null) {
      try {
        call.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void finish() {
    // Counted before enqueue, so the first send leaves it at 1 and refreshToken refuses once it
    // reaches 3.
    retryCount += 1;
    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
          callback.onSuccess("success");
        } else {
          try {
            handleErrorResponse(response.errorBody().string());
          } catch (IOException e) {
            e.printStackTrace();
            callback.onError(toErrorResponse(e));
          }
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        if (callback != null) {
          callback.onError(toErrorResponse(t));
        }
      }
    });
  }

  public void createCall() {
    IHttpBaseAPIService endpoint = getService();
    String path = getEndpointPath();
    // A fresh Call is needed for each send, since Retrofit rejects a second enqueue of the same
    // Call.
    call = endpoint.deleteUserDefinedPlaylist(path, playlistId,  buildAuthParams());
  }


  // Fetches a fresh token, allowed only while fewer than three attempts were made
  public void refreshToken(final Callback2<String> callback) {
    if (retryCount < 3)
      ApiRequests.fetchString(callback);
    else
      callback.onError(toErrorResponse(new IllegalStateException("Token refresh limit reached")));
  }


  public void handleErrorResponse(String data) {
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<ErrorResponse>() {
      }.getType();

      final ErrorResponse errorResponse = gson.fromJson(data, type);
      // Uses the same key as the playlist-content delete, so the key alone does not tell the two
      // errors apart.
      errorResponse.setApiKey(ApiKey.UDP_API);

      if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {

        refreshToken(new Callback2<String>() {
          @Override
          public void onSuccess(String response) {
            createCall();
            finish();
          }

          @Override
          public void onError(ErrorResponse error) {
            if (callback != null) {
              // The refresh failure itself is dropped; the caller gets the expired-token error
              // that started the retry.
              callback.onError(errorResponse);
            }
          }
        });

      } else {
        callback.onError(errorResponse);
      }
    } catch (Exception ex) {
      callback.onError(toErrorResponse(ex));
    }
  }

}
