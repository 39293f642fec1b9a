/*
 * Lists ringback tones from the given ListItem in a RecyclerView and opens a SetProfileTuneSheet
 * for a tapped track or for one auto-matched by chart id. When paging is on, loadMore appends a
 * null loading row and requests the chart page starting at offset. ChartLoadCallback then removes
 * that row and appends the page. Before paging starts, initView checks whether the configured
 * silent track is listed. If it is not, SilentTrackCallback fetches it, puts it first and then
 * calls loadMoreIfShort. A confirmed sheet result can show a rating prompt that leads back to
 * HomeActivity.
 */
package app.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.ProfileTuneAdapter;
import app.zendanix.tuneplans.SetProfileTuneSheet;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;
import app.ui.confirmation.RatingManager;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Silent;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListFragment extends BaseFragment {

    public ListItem listItem;

    /**
     * Backs the adapter directly. A trailing null is the loading row, and a fetched silent track
     * may sit at index 0.
     */
    public List<RingBackToneDTO> tracks;

    /**
     * Id of the track to open automatically; the value "-102345" instead also matches the
     * configured silent track.
     */
    public String chartId;

    /**
     * Set once a match opens the sheet, so auto-selection happens at most once per fragment.
     */
    public boolean autoSetApplied;

    /**
     * Handed to each new sheet; a sheet's onShow clears it, so only sheets created before the
     * first one shows get true.
     */
    public boolean autoSet;

    public boolean loadMoreSupported;

    public ProfileTuneAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Position of the next chart item to request. It starts at the initial item count and grows by
     * each page's size, not counting inserted silent tracks or loading rows.
     */
    public int offset = 0;

    /**
     * -1 until the first page reports the server's total item count.
     */
    public int totalCount = -1;

    /**
     * Number of silent tracks added at the head, left out when loadMoreIfShort judges whether the
     * list is empty.
     */
    public int insertedCount;

    /**
     * Only the row root and the set button open the sheet; clicks on other views are ignored.
     */
    public TypedSharedElementCallback<RingBackToneDTO> trackClickListener = (source, dto, position, requestCode) -> {
        int viewId = source.getId();

        if (viewId == R.id.rl_root_profile_tune || viewId == R.id.tv_set_profile_tune) {
            showProfileTuneDialog(dto);
        }
    };

    public static void onDialogResult(RingtoneListFragment owner, boolean confirmed, String tag) {
        owner.promptGoHome(confirmed);
    }

    public static boolean isLoadMoreSupported(RingtoneListFragment owner) {
        return owner.loadMoreSupported;
    }

    public static void removeLoadingFooter(RingtoneListFragment owner) {
        owner.removeTrailingPlaceholder();
    }

    public static RecyclerView getRecyclerView(RingtoneListFragment owner) {
        return owner.recyclerView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.simple_recycler;
    }

    @Override
    public String createPageTag() {
        return RingtoneListFragment.class.getSimpleName();
    }

    /**
     * Called from onResume and after every loaded page. It needs a chart id, no earlier match and
     * a resumed fragment, so a page that arrives while paused waits for the next onResume.
     */
    public final synchronized void autoSelectTrack() {

        if (TextUtils.isEmpty(chartId) || autoSetApplied || !isResumed()) {
            return;
        }

        // The silent config is read before the tracks null check, so it is fetched even when the
        // scan is skipped.
        Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();

        if (tracks == null) {
            return;
        }

        for (RingBackToneDTO track : tracks) {
            // Skips the null loading row and any other null entry.
            if (track == null) {
                continue;
            }

            // Matches by the track's own id, or by the silent track id when chartId is "-102345";
            // for example, with silent trackid "77" that chart id selects the track whose id is
            // "77". The first match wins.
            if (track.getId().equals(chartId) ||
                    (silent != null && track.getId().equals(silent.getTrackid()) && chartId.equals("-102345"))) {
                autoSetApplied = true;
                showProfileTuneDialog(track);
                return;
            }
        }
    }

    /**
     * Loads only when no tracks exist besides inserted silent ones: 1 track with insertedCount 1
     * gives 0 and loads, while 2 tracks give 1 and do not.
     */
    public final void loadMoreIfShort() {
        if (tracks.size() - insertedCount < 1 && loadMoreSupported) {
            loadMore();
        }
    }

    /**
     * Removes the last entry only when it is the null loading row, and does not notify the
     * adapter; each caller handles notification itself.
     */
    public final void removeTrailingPlaceholder() {
        List<RingBackToneDTO> tones = tracks;

        if (!loadMoreSupported) {
            return;
        }

        if (tones.size() < 1) {
            return;
        }

        try {
            int index = tracks.size() - 1;

            if (tracks.get(index) == null) {
                tones.remove(index);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Appends the loading row, notifies the adapter and scrolls to it, then requests the chart
     * page at offset. If starting the request throws, the row is removed and the removal is
     * notified on the view's queue.
     */
    public final void loadMore() {
        if (!loadMoreSupported) {
            return;
        }
        if (loadMoreSupported) {
            try {
                tracks.add(null);
                // Index of the new loading row; 20 tracks become 21 entries and give 20.
                int positionStart = tracks.size() - 1;

                recyclerView.post(() -> adapter.notifyItemRangeInserted(positionStart, 1));
                recyclerView.scrollToPosition(positionStart);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        try {
            // offset is not changed here; only ChartLoadCallback moves it on after a page arrives.
            BaselineApplication.instance.getConnector().loadRingbackChart(offset, new ChartLoadCallback(this));
        } catch (Exception err) {
            err.printStackTrace();
            recyclerView.post(() -> {
                int before = tracks.size();
                removeTrailingPlaceholder();
                // Compares sizes so the removal is notified only when a loading row was actually
                // removed, at its old last index.
                if (tracks.size() < before) {
                    adapter.notifyItemRemoved(before - 1);
                }
            });
            // Cleared so that a later scroll can try loading again.
            adapter.endReached = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries auto-selection, which autoSelectTrack skips while the fragment is not resumed.
        autoSelectTrack();
    }

    public static void onSilentCheckDone(RingtoneListFragment owner) {
        owner.loadMoreIfShort();
    }

    @Override
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_simple);
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            listItem = (ListItem) arguments.getSerializable("key:data-list-item");
            chartId = arguments.getString("key:data-chart-id", null);
            autoSet = arguments.getBoolean("key:auto-set", false);
            loadMoreSupported = arguments.getBoolean("key:load-more-supported", false);

            if (listItem != null) {
                // The items are copied into a new ArrayList, so appended pages and inserted rows
                // leave the ListItem's own list untouched; offset starts just after those items.
                tracks = new ArrayList<>(listItem.getItems());
                offset = listItem.getItems().size();
            }
        }
    }

    @Override
    public void initView(View view) {
        // With no ListItem in the arguments, tracks stays null and no adapter, paging or silent
        // check is set up.
        if (tracks != null) {
            adapter = new ProfileTuneAdapter(tracks, trackClickListener);

            if (adapter != null) {
                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(adapter);

                if (loadMoreSupported) {
                    adapter.loadMoreListener = () -> {
                        // Paging continues while totalCount is unknown or offset is below it.
                        // offset counts only fetched chart items, not inserted or null entries.
                        if (totalCount == -1 || offset < totalCount) {
                            loadMore();
                        }
                    };

                    recyclerView.addOnScrollListener(adapter.scrollListener);
                }
            }

            Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();

            if (silent != null) {
                // contains stays true only while no listed track has the silent track id; in that
                // case the track is fetched before paging starts.
                boolean contains = true;

                for (RingBackToneDTO track : tracks) {
                    if (track.getId().equals(silent.getTrackid())) {
                        contains = false;
                        break;
                    }
                }

                if (contains) {
                    String trackId = silent.getTrackid();

                    // An empty silent id gives nothing to fetch, so the emptiness check runs at
                    // once.
                    if (!TextUtils.isEmpty(trackId)) {
                        BaselineApplication.instance.getConnector().fetchRingbackById(trackId, false, new SilentTrackCallback(this));
                        // Returns so loadMoreIfShort runs only once, from SilentTrackCallback
                        // after the fetch ends.
                        return;
                    }

                    loadMoreIfShort();
                    return;
                }
            }

            loadMoreIfShort();
        }
    }

    @Override
    public void initData() {
    }

    public final void promptGoHome(boolean confirmed) {
        // A declined result or a fragment with no context shows nothing; otherwise the action
        // given to RatingManager launches HomeActivity.
        if (confirmed && getContext() != null) {
            new RatingManager(getHostActivity(), () -> getHostActivity().launchActivityChecked(HomeActivity.class, null, true, true)).showIfEligible();
        }
    }

    public void showProfileTuneDialog(RingBackToneDTO ringbackTone) {
        // A null track, such as the loading row, never opens a sheet.
        if (ringbackTone == null) {
            return;
        }

        SetProfileTuneSheet sheet = AppUtils.newSetFragment("Profile tune card", ringbackTone, autoSet);

        sheet.listener = new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, boolean confirmed, String tag, Object data) {
                onDialogResult(RingtoneListFragment.this, confirmed, tag);
            }

            @Override
            public void onShow(DialogInterface dialog) {
                // Cleared on show so that sheets opened later are created with autoSet false.
                RingtoneListFragment.this.autoSet = false;
            }

            @Override
            public void onResult(DialogInterface dialog, boolean confirmed, String tag) {
                onDialogResult(RingtoneListFragment.this, confirmed, tag);
            }

            @Override
            public void onResult(DialogInterface dialog, Object data) {
                // The data-only result is passed to DialogHelper.dispatch with this callback.
                DialogHelper.dispatch(this, dialog, data);
            }
        };

        sheet.showIn(getChildFragmentManager());
    }
}
