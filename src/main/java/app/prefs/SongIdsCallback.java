/*
 * Collects the ids of every ring back tone and chart item in a songs list response and broadcasts
 * them on the default EventBus, wrapped in a ListHolder flagged true. Ring back tone ids come
 * first, then chart item ids as strings. A null response or null lists add nothing, and failures
 * are ignored.
 */
package app.prefs;

import app.model.holder.ListHolder;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.ArrayList;

public class SongIdsCallback implements ResultCallback {
    
    /**
     * The connector argument is not kept; the result goes out only through the EventBus.
     */
    public SongIdsCallback(final RbtConnector rbtConnector) {
    }
    
    @Override
    public void onSuccess(final Object o) {
        final ListOfSongsResponseDTO listOfSongsResponseDTO = (ListOfSongsResponseDTO)o;
        if (listOfSongsResponseDTO != null) {
            final ArrayList<String> list = new ArrayList<String>();
            if (listOfSongsResponseDTO.getRingBackToneDTOS() != null) {
                for (final RingBackToneDTO ringBackToneDTO : listOfSongsResponseDTO.getRingBackToneDTOS()) {
                    list.add(ringBackToneDTO.getId());
                }
            }
            if (listOfSongsResponseDTO.getChartItemDTO() != null) {
                for (final ChartItemDTO chartItemDTO : listOfSongsResponseDTO.getChartItemDTO()) {
                    // String.valueOf gives chart ids the same text form as ring back tone ids,
                    // e.g. 42 becomes "42"; an id present in both lists is added twice.
                    list.add(String.valueOf(chartItemDTO.getId()));
                }
            }
            // only posted when at least one id was collected
            if (list.size() > 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ListHolder(true, list));
            }
        }
    }
    
    @Override
    public void onFailure(final String s) {
    }
}
