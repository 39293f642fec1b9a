/*
 * Completes a songs list request by merging in the user's purchased items. Purchased chart items
 * and ring back tones are filtered against the connector's priority list and stored on a response
 * built earlier, which is then handed to the connector listener. The listener receives
 * songsResponse through onSuccess on both the success and the failure path.
 */
package app.prefs;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.ArrayList;
import java.util.List;

public class DownloadedSongsCallback implements ResultCallback {
    
    /**
     * Filled in place with the downloaded lists and then delivered as the final result.
     */
    public final ListOfSongsResponseDTO songsResponse;
    public final RbtConnector.SongsListListener connectorListener;
    
    public DownloadedSongsCallback(final RbtConnector.SongsListListener connectorListener, final ListOfSongsResponseDTO songsResponse) {
        this.connectorListener = connectorListener;
        this.songsResponse = songsResponse;
    }
    
    @Override
    public void onSuccess(final Object o) {
        final ListOfPurchasedSongsResponseDTO listOfPurchasedSongsResponseDTO = (ListOfPurchasedSongsResponseDTO) o;
        // purchased items that are already in the priority list are left out
        ArrayList<ChartItemDTO> list = null;
        if (listOfPurchasedSongsResponseDTO.getChartItemDTO() != null) {
            list = new ArrayList<ChartItemDTO>();
            for (final ChartItemDTO chartItemDTO : listOfPurchasedSongsResponseDTO.getChartItemDTO()) {
                // Chart item ids are numbers while isInPriorityList takes text, so the id is
                // turned into a string first, e.g. 42 becomes "42".
                if (!this.connectorListener.connector.isInPriorityList(new StringBuilder().append("").append(chartItemDTO.getId()).toString())) {
                    list.add(chartItemDTO);
                }
            }
        }
        this.songsResponse.setDownloadedChartItemDTO(list);
        ArrayList<RingBackToneDTO> list2 = null;
        if (listOfPurchasedSongsResponseDTO.getRingBackToneDTOS() != null) {
            list2 = new ArrayList<RingBackToneDTO>();
            for (final RingBackToneDTO ringBackToneDTO : listOfPurchasedSongsResponseDTO.getRingBackToneDTOS()) {
                // Ring back tone ids are strings already and are checked as they are.
                if (!this.connectorListener.connector.isInPriorityList(ringBackToneDTO.getId())) {
                    list2.add(ringBackToneDTO);
                }
            }
        }
        this.songsResponse.setDownloadedRingBackToneDTOS(list2);
        this.connectorListener.listener.onSuccess(this.songsResponse);
    }
    
    /**
     * A failed purchase lookup still reports success, with songsResponse left as it was before
     * this callback.
     */
    @Override
    public void onFailure(final String s) {
        this.connectorListener.listener.onSuccess(this.songsResponse);
    }
}
