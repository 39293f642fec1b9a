/*
 * Shows a horizontally scrolling row of tones in one of three modes, set by the type argument:
 * search results, a chart or shuffle collection, or a recommendation list that leaves out one
 * track. In search and chart modes with load-more on, the list is paged. loadMore appends null
 * placeholders and sends a request with loadedCount as the offset. The callback
 * (CategorySearchCallback, ChartLoadCallback2, or ShuffleDetailCallback then ListOfSongsCallback2)
 * removes the placeholders, appends the page and updates loadedCount and totalItemCount. initView
 * relies on the adapter built in initData and the RecyclerView found in bindViews.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiRequests;
import api.request.base.RequestParams;
import app.activity.adapter.HorizontalMusicAdapter;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.prefs.ChartCallback;
import app.image.circle.AppUtils;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.activities.PreBuyRecommendationActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;


import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

public class HorizontalMusicFragment extends BaseFragment {

    /**
     * Values of musicType, read from the type argument; each selects branches in initArguments,
     * initData and loadMore.
     */
    private static final int HORIZONTAL_TYPE_SEARCH = 1;
    private static final int HORIZONTAL_TYPE_CHART = 2;
    private static final int HORIZONTAL_TYPE_RECOMMENDATION = 3;

    private static final String ARG_TYPE = "key:music-type";
    private static final String ARG_LIST_ITEM = "key:data-list-item";
    private static final String ARG_STRING_1 = "key:data-1";
    private static final String ARG_VALUE_2 = "key:data-2";
    private static final String ARG_LOAD_MORE = "key:load-more-supported";
    private static final String ARG_IS_SYSTEM_SHUFFLE = "key:is-system-shuffle";
    private static final String ARG_IS_SHUFFLE_EDITABLE = "key:is-shuffle-editable";

    private static final String ARG_IS_RECOMMENDATION = "key:via_prebuy_preview_recommendation";
    private static final String ARG_TRACK_RECOMMENDATION = "key:via_prebuy_preview_recommendation_list_item";
    private static final String ARG_TRACK_RECOMMENDATION_TRACK_ID = "key:via_prebuy_ringbackdto_content_track_id";

    /*transform*/
    public TypedSharedElementCallback<RingBackToneDTO> itemClickListener = new TypedSharedElementCallback<RingBackToneDTO>() {

        @Override
        public void onItemClick(View view, RingBackToneDTO item, int position, Pair... sharedPairs) {
            Bundle bundle = new Bundle();

            ListItem listItem;

            // In recommendation mode the next screen gets a one-track list, so the position is
            // reset to 0 to point at that track; other modes pass every non-null item with the
            // clicked position.
            if (musicType == HORIZONTAL_TYPE_RECOMMENDATION) {
                // only the clicked track is handed over
                listItem = new ListItem(null, new ArrayList<RingBackToneDTO>() {{
                    add(item);
                }});
                bundle.putBoolean(ARG_IS_RECOMMENDATION, false);
                position = 0;
            } else {
                // Placeholders from addLoadingPlaceholders sit at the tail, so filtering them out
                // leaves the clicked position valid.
                listItem = new ListItem(null, nonNullItems(items));
            }

            bundle.putBoolean("key:transition-supported", false);
            bundle.putString("key:intent-caller-source", callerSource);
            bundle.putInt("key:data-item-position", position);
            bundle.putSerializable(ARG_LIST_ITEM, listItem);
            // recommendationItem is only set in recommendation mode, so other modes put null here.
            bundle.putSerializable(ARG_TRACK_RECOMMENDATION, recommendationItem);
            getHostActivity().launchActivityWithTransitionFlags(PreBuyRecommendationActivity.class, bundle, false, false, true, false, sharedPairs);
        }
    };

    /*ui*/
    public RecyclerView recyclerView;

    /*data*/
    public String callerSource;
    public int musicType;
    public List<RingBackToneDTO> items;
    public boolean fullPlayerRedirection;
    public boolean loadMoreSupported;
    public boolean systemShuffle;
    public boolean shuffleEditable;

    /**
     * Normal number of placeholders per request; removeLoadingPlaceholders restores loadCount to
     * this value after each response.
     */
    public int defaultLoadCount = 1;
    public int loadCount = defaultLoadCount;
    /**
     * Offset for the next page request; each callback adds the number of tones its page returned.
     */
    public int loadedCount = 0;

    /**
     * -1 means the total is still unknown, which lets the load-more listener keep requesting.
     */
    public int totalItemCount = -1;

    public ListItem listItem;
    public RingBackToneDTO dataItem;
    public String query;
    public int searchCategory;
    public HorizontalMusicAdapter adapter;
    public UdpAssetDTO udpAsset;

    public String trackId;
    public ListItem recommendationItem;

    public HorizontalMusicFragment() {
        trackId = "";
    }

    /**
     * Every instance gets a null query, search category 1 and systemShuffle false; initArguments
     * reads only the keys that belong to the chosen type.
     */
    public static HorizontalMusicFragment newInstance(String callerSource, int type,
                                                      ListItem listItem, boolean loadMoreSupported, boolean fullPlayerRedirection, String trackId) {
        HorizontalMusicFragment fragment = new HorizontalMusicFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key:intent-caller-source", callerSource);
        bundle.putInt(ARG_TYPE, type);

        /*search*/
        bundle.putSerializable(ARG_LIST_ITEM, listItem);
        bundle.putString(ARG_STRING_1, null);
        bundle.putInt(ARG_VALUE_2, 1);
        bundle.putBoolean(ARG_LOAD_MORE, loadMoreSupported);

        /*chart, shuffle collection*/
        bundle.putBoolean(ARG_IS_SYSTEM_SHUFFLE, false);
        bundle.putBoolean(ARG_IS_SHUFFLE_EDITABLE, false);
        bundle.putBoolean("key:full-player-redirection", fullPlayerRedirection);

        /*prebuy*/
        bundle.putString(ARG_TRACK_RECOMMENDATION_TRACK_ID, trackId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments == null) return;
        callerSource = arguments.getString("key:intent-caller-source", null);
        musicType = arguments.getInt(ARG_TYPE);

        switch (musicType) {
            case HORIZONTAL_TYPE_SEARCH:
                listItem = (ListItem) arguments.getSerializable(ARG_LIST_ITEM);
                query = arguments.getString(ARG_STRING_1);
                searchCategory = arguments.getInt(ARG_VALUE_2);
                break;

            case HORIZONTAL_TYPE_CHART:
                dataItem = (RingBackToneDTO) arguments.getSerializable("key:data-item");
                // The default of true applies only when the key is absent; newInstance always
                // writes false.
                systemShuffle = arguments.getBoolean(ARG_IS_SYSTEM_SHUFFLE, true);
                shuffleEditable = arguments.getBoolean(ARG_IS_SHUFFLE_EDITABLE, false);
                break;

            case HORIZONTAL_TYPE_RECOMMENDATION:
                // Recommendation mode reads the same list key as search but keeps the list in
                // recommendationItem.
                recommendationItem = (ListItem) arguments.getSerializable(ARG_LIST_ITEM);
                trackId = arguments.getString(ARG_TRACK_RECOMMENDATION_TRACK_ID);
                break;
        }

        // Load-more stays false in recommendation mode whatever the argument says.
        if (musicType != HORIZONTAL_TYPE_RECOMMENDATION) {
            loadMoreSupported = arguments.getBoolean(ARG_LOAD_MORE, false);
        }
        fullPlayerRedirection = arguments.getBoolean("key:full-player-redirection", true);

        // modifying caller source
        if (musicType == HORIZONTAL_TYPE_RECOMMENDATION && callerSource != null && !callerSource.endsWith("recommendation")) {
            callerSource += " recommendation";
        } else if (musicType == HORIZONTAL_TYPE_SEARCH) {
            callerSource = "Search";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.simple_horizontal_recycler;
    }

    @Override
    public void bindViews(View root) {
        recyclerView = root.findViewById(R.id.rv_horizontal_simple);
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        String dataId = null;
        String dataName = null;
        switch (musicType) {
            case HORIZONTAL_TYPE_CHART:
                // Chart mode needs dataItem from the arguments and starts with an empty list for
                // loadMore to fill.
                dataId = dataItem.getId();
                dataName = dataItem.getName();
                break;

            case HORIZONTAL_TYPE_SEARCH:
                if (listItem != null) items.addAll(listItem.getItems());
                break;

            case HORIZONTAL_TYPE_RECOMMENDATION:
                // Copies the recommendation list except any tone whose id equals trackId; a null
                // trackId matches nothing, so every tone is kept.
                if(recommendationItem != null){
                    for (RingBackToneDTO ringback : recommendationItem.getItems()) {
                        if(!ringback.getId().equals(trackId)){
                            items.add(ringback);
                        }
                    }
                }
        }

        // The callbacks append to the fragment's items and notify this adapter by range.
        adapter = new HorizontalMusicAdapter(callerSource, getChildFragmentManager(),
                dataId, dataName, items, shuffleEditable, fullPlayerRedirection, itemClickListener);
    }

    @Override
    public void initView(View root) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        if (loadMoreSupported) {
            // Requests another page while the total is unknown or items.size() is below it; for
            // example, 16 of 40 requests again and 40 of 40 does not. items.size() also counts any
            // placeholders still in the list.
            adapter.loadMoreListener = () -> {
                if (totalItemCount == -1 || items.size() < totalItemCount) {
                    loadMore();
                }
            };
            recyclerView.addOnScrollListener(adapter.scrollListener);
        }

        // An empty list starts with three placeholders. totalItemCount is set to 3 until the first
        // response overwrites it, and removeLoadingPlaceholders then drops loadCount back to 1.
        if (items.size() < 1 && loadMoreSupported) {
            loadCount = 3;
            totalItemCount = loadCount;
            loadMore();
        }
    }

    @Override
    public String createPageTag() {
        return HorizontalMusicFragment.class.getSimpleName();
    }

    public final void loadMore() {
        if (!loadMoreSupported) return;
        switch (musicType) {
            case HORIZONTAL_TYPE_SEARCH:
                // Placeholders go in before the request, so the callback's
                // removeLoadingPlaceholders finds them at the tail.
                addLoadingPlaceholders();
                CategorySearchCallback callback = new CategorySearchCallback(HorizontalMusicFragment.this);

                BaselineApplication.instance.getApplicationContext();
                List<String> ids = AppPreferences.getInstance().getIds();
                boolean langFilter = AppFeatureConfig.isLanguageInSearchSupported2();

                // Pages are 8 items from offset loadedCount. Category 1 calls fetchAlbums, 2 calls
                // searchArtists and 3 calls searchSongs.
                if (searchCategory == 1) {
                    BaselineApplication.instance.getConnector()
                            .fetchAlbums(loadedCount, 8, ids, langFilter, query, callback);
                } else if (searchCategory == 2) {
                    BaselineApplication.instance.getConnector()
                            .searchArtists(loadedCount, 8, ids, langFilter, query, callback);
                } else if (searchCategory == 3) {
                    BaselineApplication.instance.getConnector()
                            .searchSongs(loadedCount, 8, ids, langFilter, query, callback);
                }
                break;

            case HORIZONTAL_TYPE_CHART:
                addLoadingPlaceholders();

                String chartId = dataItem.getId();
                // System shuffle charts load through the chart API in the display language from
                // AppUtils, with ChartCallback given the connector and ChartLoadCallback2. Other
                // charts are fetched as a shuffle detail, which ShuffleDetailCallback expands into
                // a second songs request.
                if (systemShuffle) {
                    RbtConnector connector = BaselineApplication.instance.getConnector();
                    ChartLoadCallback2 chartLoadCallback = new ChartLoadCallback2(this);
                    String value = AppUtils.getDesiredApiLocale(connector.context);
                    RequestParams.Builder builder = new RequestParams.Builder();
                    builder.displayLanguage = value;
                    RequestParams params = new RequestParams(builder);
                    ChartCallback chartCallback = new ChartCallback(connector, chartLoadCallback);
                    // Makes sure ApiRequests.service exists before it is called.
                    ApiRequests.ensureInitialized();
                    ApiRequests.service.createChartItem(chartId, chartCallback, params).finish();
                } else {
                    BaselineApplication.instance.getConnector().fetchUdpDetail(chartId,
                            new ShuffleDetailCallback(this));
                }
                break;
        }
    }

    public final void addLoadingPlaceholders() {
        if (!loadMoreSupported) return;
        try {
            // Appends loadCount nulls and notifies that range. For example, 5 items with loadCount
            // 1 adds a null at index 5, and start = 6 - 1 = 5 with count 1.
            for (int index = 0; index < loadCount; index++) {
                items.add(null);
            }
            final int start = items.size() - loadCount;
            final int count = loadCount;
            recyclerView.post(() -> adapter.notifyItemRangeInserted(start, count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeLoadingPlaceholders() {
        if (loadMoreSupported) {
            try {
                int removed = 0;
                // Walks the last loadCount slots from the end and removes only nulls; going
                // backwards keeps the remaining indices valid. For example, 8 entries ending in 3
                // nulls with loadCount 3 gives i = 7, 6, 5; all three are removed and the size
                // becomes 5.
                if (items.size() >= loadCount) {
                    int start = items.size() - 1;
                    int end = start - loadCount;
                    for (int i = start; i > end; i--) {
                        if (items.get(i) == null) {
                            items.remove(i);
                            removed++;
                        }
                    }
                }

                // The removed block began at the new size, so that example notifies removal of 3
                // items from index 5. A list shorter than loadCount removes nothing and notifies a
                // count of 0.
                final int removedStart = items.size();
                final int removedCount = removed;
                recyclerView.post(() -> adapter.notifyItemRangeRemoved(removedStart, removedCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not load-more is on, so the next request uses the default of one
        // placeholder.
        loadCount = defaultLoadCount;
    }

    @Override
    public void onStop() {
        try {
            // Recommendation mode keeps the manager while other modes release it; any exception is
            // ignored so super.onStop still runs.
            if (musicType != HORIZONTAL_TYPE_RECOMMENDATION) {
                getManager().release();
            }
        } catch (Exception e) {
            // no ops
        }
        super.onStop();
    }

    /**
     * Returns a new list of the non-null entries, or an empty list for null or empty input; the
     * argument itself is not changed.
     */
    public final List<RingBackToneDTO> nonNullItems(List<RingBackToneDTO> data) {
        if (data == null || data.size() == 0) return new ArrayList<>();
        List<RingBackToneDTO> validResults = new ArrayList<>();
        for (RingBackToneDTO item : data) {
            if (item != null) {
                validResults.add(item);
            }
        }
        return validResults;
    }

    /**
     * Shared failure path for the load callbacks. Placeholders are cleared only when the list
     * holds at least loadCount entries. The fragment must still be attached, because the host
     * activity shows the message.
     */
    public static void showSnackBar(HorizontalMusicFragment fragment, String message) {
        if (fragment.loadMoreSupported) {
            List<RingBackToneDTO> items = fragment.items;
            if (items != null && items.size() >= fragment.loadCount) {
                fragment.removeLoadingPlaceholders();
                // allLoaded is reset only in the same case as the placeholder removal.
                fragment.adapter.allLoaded = false;
            }
        }

        fragment.getHostActivity().showToast(AppSnackBar.Duration.SHORT, message);
    }
}
