package base.rbt.app.core.common;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;

/**
 * Runs after the auto profile data has loaded at app start. The app config response is handed on
 * to callback whatever the outcome, since the auto profile data is not needed to go on.
 */
public class SongsListCallback implements ResultCallback<ListOfSongsResponseDTO> {
    private final ResultCallback callback;

    private final String response;

    public SongsListCallback(ResultCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onSuccess(ListOfSongsResponseDTO songs) {
        this.callback.onSuccess(this.response);
    }

    @Override
    public void onFailure(String message) {
        this.callback.onSuccess(this.response);
    }
}
