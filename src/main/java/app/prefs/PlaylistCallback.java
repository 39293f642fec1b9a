/*
 * Reports a playlist operation back to the connector's playlist listener by passing the playlist
 * name to its onSuccess. The success and failure paths make the same call, so the listener cannot
 * tell them apart.
 */
package app.prefs;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class PlaylistCallback implements ResultCallback {

    public final String playlistName;
    public final RbtConnector.PlaylistListener connectorListener;

    /**
     * playlistName is what the listener receives; the server's result is not passed on.
     */
    public PlaylistCallback(final RbtConnector.PlaylistListener connectorListener, final String playlistName) {
        this.connectorListener = connectorListener;
        this.playlistName = playlistName;
    }

    @Override
    public void onSuccess(final Object o) {
        // The cast throws ClassCastException if the result is not a UserDefinedPlaylistDTO.
        final UserDefinedPlaylistDTO  playlistDTO= (UserDefinedPlaylistDTO) o;
        ((ResultCallback) this.connectorListener.listener).onSuccess(this.playlistName);
    }

    @Override
    public void onFailure(final String s) {
        ((ResultCallback) this.connectorListener.listener).onSuccess(this.playlistName);
    }
}
