package base.rbt.app.core.common;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * After a background reload of the user's songs, posts a status event naming every reloaded
 * song, so open screens refresh their set/unset marks. A failed reload posts nothing.
 */
public class SongsRefreshCallback implements ResultCallback<ListOfSongsResponseDTO> {
    private final RbtConnector connector;

    public SongsRefreshCallback(RbtConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onSuccess(ListOfSongsResponseDTO songs) {
        if (songs == null) {
            return;
        }
        List<String> songIds = new ArrayList<>();
        if (songs.getRingBackToneDTOS() != null) {
            for (RingBackToneDTO tune : songs.getRingBackToneDTOS()) {
                songIds.add(tune.getId());
            }
        }
        if (songs.getChartItemDTO() != null) {
            for (ChartItemDTO chart : songs.getChartItemDTO()) {
                songIds.add(String.valueOf(chart.getId()));
            }
        }
        RbtConnector.postSongsEventFor(this.connector, songIds);
    }

    @Override
    public void onFailure(String message) {
    }
}
