package base.rbt.app.core.common;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;

/**
 * Once the active purchased songs have loaded (the fetch caches them), hands the user's songs
 * loaded before on to callback. A failed fetch hands its message on instead.
 */
public class ActiveSongsCallback implements ResultCallback<ListOfPurchasedSongsResponseDTO> {
    private final ResultCallback callback;

    private final ListOfSongsResponseDTO songs;

    public ActiveSongsCallback(ResultCallback callback, ListOfSongsResponseDTO songs) {
        this.callback = callback;
        this.songs = songs;
    }

    @Override
    public void onSuccess(ListOfPurchasedSongsResponseDTO purchased) {
        this.callback.onSuccess(this.songs);
    }

    @Override
    public void onFailure(String message) {
        this.callback.onFailure(message);
    }
}
