/*
 * Handles one page of chart data for a ShuffleListFragment and starts the second request that
 * fills in its charts. On success it adds the page size to the fragment's loaded count and stores
 * the reported total. It then sorts the page by type: "chart" items supply ids for a song-list
 * request, and "ringback" items are appended to the fragment's ringBackTones. The song request
 * goes to a ListOfSongsCallback, which gets this callback (for its fragment) and a new, empty
 * results list.
 */
package app.ui.home;

import app.tone.client.core.config.AppFeatureConfig;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.ArrayList;
import java.util.List;

public class ChartResponseCallback implements ResultCallback {

    /**
     * Package-private so ListOfSongsCallback can reach the fragment through parent.parent.
     */
    final ShuffleListFragment parent;
    private final boolean trackEvents;

    public ChartResponseCallback(ShuffleListFragment parent, boolean trackEvents) {
        this.parent = parent;
        this.trackEvents = trackEvents;
    }

    @Override
    public void onSuccess(Object result) {
        ChartItemDTO data = (ChartItemDTO) result;
        // The response can arrive after the fragment has been detached, so nothing is touched
        // unless it is still added.
        if (parent.isAdded()) {
            // Counts every item on the page, whatever its type: 10 already loaded plus a page of 5
            // gives 15.
            ShuffleListFragment.setLoadedCount(parent, ShuffleListFragment.getLoadedCount(parent) + data.getRingBackToneDTOS().size());
            ShuffleListFragment.setTotalCount(parent, data.getTotalItemCount());

            ArrayList<RingBackToneDTO> results = new ArrayList<>();
            List<String> chartIds = new ArrayList<>();
            for (int i = 0; i < data.getRingBackToneDTOS().size(); i++) {
                RingBackToneDTO ringBack = data.getRingBackToneDTOS().get(i);
                // Items whose type is neither "chart" nor "ringback" are dropped from both lists.
                if (ringBack.getType().equals("chart")) {
                    chartIds.add(ringBack.getId());
                } else if (ringBack.getType().equals("ringback")) {
                    // The fragment's list is created on the first ringback item, so a page with
                    // none leaves it as it was.
                    if (parent.ringBackTones == null) {
                        ShuffleListFragment.setRingBackTones(parent,new ArrayList<>());
                    }
                    parent.ringBackTones.add(ringBack);
                }
            }

            if (trackEvents) {
                AppFeatureConfig.isRtSupported2();
            }

            // The request is sent even when chartIds is empty; the follow-up callback then shows
            // whatever results holds.
            BaselineApplication.instance.getConnector().loadSongsByList(chartIds, new ListOfSongsCallback(this, results));
        }
    }

    @Override
    public void onFailure(String error) {
        if (!parent.isAdded())
            return;
        ShuffleListFragment.showError(parent, error);
    }
}
