/*
 * Handles the user-defined playlist reply for the dynamic shuffle chart screen. A reply with at
 * least one asset appends a user-defined shuffle entry to the chart items. It then posts the
 * insert notification and a scroll to the top to the chart list, and shows the chart. In every
 * case, including failure, the dynamic chart load starts afterwards.
 */
package app.activity.callbacks;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;
import com.vallevel.rbt.baseline.model.SimpleAdapterItem;
import com.vallevel.rbt.du.R;

/**
 * Result callback for fetching user defined playlists
 */
public class ShuffleChartCallback implements ResultCallback {

    public final DynamicShuffleChartActivity activity;

    public ShuffleChartCallback(DynamicShuffleChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        ListOfUserDefinedPlaylistDTO chartInfo = (ListOfUserDefinedPlaylistDTO) data;

        if (chartInfo != null && chartInfo.getAssets() != null && chartInfo.getAssets().size() > 0) {
            // The entry's click listener holds this callback and the playlist reply, so a tap on
            // the entry has the reply at hand.
            activity.items.add(new SimpleAdapterItem(1, "-7896665",
                    activity.getString(R.string.title_shuffle_user_defined), null,
                    new DynamicShuffleChartActivity.UserPlaylistClickListener(this, chartInfo)));
            // The item was appended last, so its position is the size minus one. For example, with
            // two earlier items the new position is 2.
            final int insertedPosition = activity.items.size() - 1;
            // Posting defers the adapter notification to the list's message queue, so it runs
            // after the current work on the UI thread finishes.
            activity.chartList.post(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.notifyItemInserted(insertedPosition);
                    activity.chartList.scrollToPosition(0);
                }
            });
            DynamicShuffleChartActivity.showChart(activity);
        }

        // This also runs for null or empty replies, so the dynamic charts load whether or not the
        // user has playlists.
        DynamicShuffleChartActivity.startDynamicChartLoad(activity);
    }

    @Override
    public void onFailure(String error) {
        DynamicShuffleChartActivity.startDynamicChartLoad(activity);
    }
}
