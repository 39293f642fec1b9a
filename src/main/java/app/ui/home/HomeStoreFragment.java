/*
 * Shows a paged grid of tones or charts under one parent item received as a ListItem, and opens
 * detail screens on taps. initData depends on the listItem that initArguments reads, and initView
 * depends on the items list that initData builds; the adapter and grid are built over that same
 * list. When the adapter asks for more, loadMore appends null placeholder slots and requests the
 * next page at offset loadedCount. The callbacks strip the placeholders, append the results and
 * update totalCount. Failures show a snackbar, or an error view whose retry button calls loadMore.
 */
package app.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.StoreTrackAdapter;
import app.image.circle.AppUtils;
import app.tone.client.core.config.AppFeatureConfig;
import app.net.callback.ResultCallback;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.ArtistActivity;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;


import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

public class HomeStoreFragment extends BaseFragment {
    /**
     * Column count of the grid, replaced in initData by the device's column count, and the base
     * size of each placeholder batch.
     */
    public int spanCount = 2;
    /**
     * Number of null placeholders loadMore appends and the size of the tail window
     * removePlaceholders scans; the load-more listener resets it to spanCount or spanCount + 1
     * before each page.
     */
    public int pageSize = spanCount;
    /**
     * Sent as the offset with every page request; it grows only by real items from the bundle or a
     * response, never by placeholders.
     */
    public int loadedCount = 0; // this is needed to keep a track of current length or all the items
    public ListItem listItem;
    public StoreTrackAdapter adapter;
    /**
     * Backing list for the adapter; while a page loads its tail holds null placeholders, so copies
     * taken from it must be stripped first.
     */
    public List<RingBackToneDTO> items;

    public ViewGroup loadingContainer;
    public RecyclerView recyclerView;
    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView loadingText;
    public AppCompatButton retryButton;

    /**
     * Switched off in initData when no parent id is found, which makes loadMore, retry and
     * placeholder removal do nothing.
     */
    public boolean loadMoreSupported;
    public String callerSource;

    public boolean isSearchTag;
    public String languageTag;
    public RecommendationDTO recommendation;
    /**
     * A value of -1 means the total is unknown, which lets the load-more listener fire without a
     * size check; initView and each successful response overwrite it.
     */
    public int totalCount = -1;
    /**
     * Set from the recommendation's chart type in initData; either flag routes loadMore to
     * loadRecommendations instead of loadItems.
     */
    public boolean isRecommendation=false;
    public boolean isDailyPlaylist=false;
    public String contentType;

    /**
     * Routes a tap by the tapped item's fields: a non-null child type opens the artist screen only
     * for the three listed values and does nothing for any other value; otherwise the type picks
     * the chart screen or the pre-buy screen, and any other type is ignored.
     */
    public TypedSharedElementCallback<RingBackToneDTO> itemCallback = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        @SafeVarargs
        public final void onItemClick(View view, RingBackToneDTO obj, int pos, Pair<View, String>... transitionPairs) {
            if (obj.getChildType() != null) {
                if (obj.getChildType().equals("circle_medium") || obj.getChildType().equals("vertical_rectangle_medium") || obj.getChildType().equals("horizontal_rectangle_small")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key:data-item", new ListItem(obj));
                    bundle.putString("key:intent-caller-source", callerSource);
                    getHostActivity().launchActivityChecked(ArtistActivity.class, bundle, false, false);
                }
            } else {
                if (obj.getType().equals(APIRequestParameters.EMode.CHART.value())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key:data-item", new ListItem(obj));
                    bundle.putString("key:intent-caller-source", callerSource);
                    getHostActivity().launchActivityChecked(StoreContentActivity.class, bundle, false, false);
                } else if (obj.getType().equals(APIRequestParameters.EMode.RINGBACK.value())) {
                    Bundle args = new Bundle();
                    // Works on a copy so the pre-buy screen gets the list without placeholders;
                    // removePlaceholders notifies the adapter only for the fragment's own list, so
                    // the grid is left alone here.
                    ArrayList<RingBackToneDTO> dtos = new ArrayList<>(items);
                    final Object parent = listItem.getParent();
                    removePlaceholders(dtos);
                    args.putSerializable("key:data-list-item", new ListItem(parent, dtos));
                    args.putBoolean("key:transition-supported", false);
                    args.putString("key:intent-caller-source", callerSource);
                    args.putInt("key:data-item-position", pos);
                    args.putBoolean("key:load-more-supported", loadMoreSupported);
                    // A shared-element transition is used only when the click supplied at least
                    // one view pair.
                    if ((transitionPairs != null) && (transitionPairs.length >= 1)) {
                        getHostActivity().launchActivityWithTransition(PreBuyActivity.class, args, false, false, transitionPairs);
                    } else {
                        getHostActivity().launchActivityChecked(PreBuyActivity.class, args, false, false);
                    }
                }
            }

        }
    };
    /**
     * Retry goes through loadMore, so it does nothing when loading more is not supported.
     */
    public View.OnClickListener retryListener = v -> loadMore();

    /**
     * Stores the caller source, list item and load-more flag under the keys initArguments reads;
     * the language tag and search flag keys are not set here, so they fall back to null and false.
     */
    public static HomeStoreFragment newInstance(String callerSource, ListItem listItem, boolean loadMoreSupport) {
        HomeStoreFragment fragment = new HomeStoreFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", callerSource);
        args.putSerializable("key:data-list-item", listItem);
        args.putBoolean("key:load-more-supported", loadMoreSupport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_frag_store_main);
        loadingContainer = view.findViewById(R.id.container_loading);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        retryButton = view.findViewById(R.id.btn_retry_loading);
        retryButton.setOnClickListener(retryListener);
        // Top padding with clipping turned off lets the first row start below the margin while
        // scrolled rows still draw through the padded area.
        recyclerView.setPaddingRelative(0, (int) getResources().getDimension(R.dimen.track_child_item_margin), 0, 0);
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void initData() {
        // pageSize starts equal to the column count, so one placeholder batch is one grid row.
        spanCount = AppUtils.getColumnCount(getActivity());
        pageSize = spanCount;
        if (listItem != null) {
            // items is created only when a list item arrived; if it stays null, initView shows the
            // error view instead of building the adapter.
            this.items = new ArrayList<>();
            List<RingBackToneDTO> initialItems = listItem.getBulkItems();
            if (initialItems != null && initialItems.size() > 0) {
                this.items.addAll(initialItems);
                // Preloaded items count toward loadedCount, so the first page request starts after
                // them; for example, 6 bundled items give offset 6.
                loadedCount = this.items.size();
            }

            String id = null;
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    id = String.valueOf(((DynamicChartItemDTO) listItem.getParent()).getId());
                } else if (listItem.getParent() instanceof ChartItemDTO) {
                    id = String.valueOf(((ChartItemDTO) listItem.getParent()).getId());
                }else if (listItem.getParent() instanceof RecommendationDTO) {
                    // For recommendations the session id serves as the id, and the chart type
                    // chooses between the recommendation and daily playlist feeds; any other chart
                    // type sets neither flag.
                    recommendation = (RecommendationDTO) listItem.getParent();
                    id = recommendation.getSessionId();
                    if ("chart_type:recommendation".equals(recommendation.getChartType())) {
                        isRecommendation = true;
                    } else if ("chart_type:daily_playlist".equals(recommendation.getChartType()))
                        isDailyPlaylist = true;
                }  else if (listItem.getParent() instanceof RingBackToneDTO) {
                    id = ((RingBackToneDTO) listItem.getParent()).getId();
                }
            }
            // Without an id there is nothing to page against, so paging is switched off; a null
            // parent or a parent of another class also ends here.
            if (id == null) {
                loadMoreSupported = false;
            }
        }
    }

    @Override
    public String createPageTag() {
        return HomeStoreFragment.class.getSimpleName();
    }

    /**
     * Strips placeholders from the fragment's own list, the only case in which removePlaceholders
     * also notifies the adapter.
     */
    public final void clearPlaceholders() {
        removePlaceholders(this.items);
    }

    public final void loadMore() {
        if (!loadMoreSupported) {
            return;
        }
        if (loadMoreSupported) {
            try {
                // Worked example: 7 items and pageSize 3 give 10 entries, so start is 7 and count
                // is 3, and positions 7 to 9 become loading slots.
                for (int i = 0; i < pageSize; i++) {
                    items.add(null);
                }
                final int start = items.size() - pageSize;
                final int count = pageSize;
                // The insert notice and a 100-pixel scroll are posted to run after the current
                // layout pass, which brings the new slots into view.
                recyclerView.post(() -> {
                    adapter.notifyItemRangeInserted(start, count);
                    recyclerView.scrollBy(0, 100);

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String id = null;
            // Same id lookup as initData, repeated for each page because only loadMoreSupported
            // was kept from it, not the id.
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    id = ((DynamicChartItemDTO) listItem.getParent()).getId();
                } else if (listItem.getParent() instanceof ChartItemDTO) {
                    id = String.valueOf(((ChartItemDTO) listItem.getParent()).getId());
                }else if (listItem.getParent() instanceof RecommendationDTO) {
                    id = ((RecommendationDTO) listItem.getParent()).getSessionId();
                }  else if (listItem.getParent() instanceof RingBackToneDTO) {
                    id = ((RingBackToneDTO) listItem.getParent()).getId();
                }
            }
            // Either recommendation flag takes precedence over the id; those feeds are keyed by
            // the stored session id inside loadRecommendations.
            if (isRecommendation || isDailyPlaylist) {
                loadRecommendations();
            } else {
                loadItems(id);
            }
        } catch (Exception e) {
            // If dispatching throws, the placeholders added above are removed and the adapter's
            // pagination is reset, as the callbacks do after each response.
            e.printStackTrace();
            removePlaceholders(this.items);
            adapter.resetPagination();
        }
    }


    public final void loadRecommendations() {
        // Shared by both recommendation feeds: success replaces the placeholders with the returned
        // items and records the server's total, while failure strips the placeholders and shows a
        // snackbar if the list already has content, or the full error view if it is empty.
        ResultCallback<RecommendationDTO> result = new ResultCallback<RecommendationDTO>() {
            @Override
            public void onSuccess(RecommendationDTO obj) {
                // Responses that arrive after the fragment is detached are dropped, and its state
                // is left unchanged.
                if (!isAdded()) {
                    return;
                }
                if (loadMoreSupported) {
                    clearPlaceholders();
                }
                totalCount = obj.getTotalItemCount();
                List<RingBackToneDTO> additionalItems = obj.getItems();
                int size = additionalItems.size();
                if (size > 0) {
                    // len is read after the placeholders are cleared; with 7 real items,
                    // loadedCount 7 and 4 returned items, the notice covers positions 7 to 10 and
                    // loadedCount becomes 11.
                    final int len = items.size();
                    items.addAll(additionalItems);
                    loadedCount += size;
                    recyclerView.post(() -> {
                        adapter.notifyItemRangeInserted(len, size);
                    });
                }
                adapter.resetPagination();
                showContent();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                if (loadMoreSupported) {
                    clearPlaceholders();
                    adapter.resetPagination();
                }
                if (items.size() > 0) {
                    showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
                    return;
                }
                showError(errorMessage);
            }
        };
        // Each feed takes loadedCount as its offset and the session id stored in initData as its
        // key.
        if (isRecommendation) {
            BaselineApplication.instance.getConnector()
                    .loadDailyRecommendation(loadedCount, recommendation.getSessionId(), result);
        }else if (isDailyPlaylist) {
            BaselineApplication.instance.getConnector()
                    .loadDailyPlaylist(loadedCount, recommendation.getSessionId(), result);
        }
    }

    public final void showContent() {
        // Shows the grid and hides the loading and error container.
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter exists only after initView has run with a non-null list, hence the null
        // checks when the fragment starts and stops.
        if (adapter != null) {
            adapter.registerEventBus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
    }

    @Override
    public void initArguments(Bundle args) {
        if (args != null) {
            callerSource = args.getString("key:intent-caller-source", null);
            listItem = (ListItem) args.getSerializable("key:data-list-item");
            // contentType comes from the parent tone's child type when there is one, otherwise
            // from the list item's other type; it is passed to the adapter and decides the column
            // count in initView.
            if (listItem.getParent() instanceof RingBackToneDTO)
                contentType = ((RingBackToneDTO) listItem.getParent()).getChildType();
            contentType = contentType != null ? contentType : listItem.getOtherType();
            loadMoreSupported = args.getBoolean("key:load-more-supported", false);
            languageTag = args.getString("key:tag_language", null);
            isSearchTag = args.getBoolean("key:is_search_tag", false);
        }
    }

    /**
     * Removes nulls only from the last pageSize positions, walking downward so each removal leaves
     * the lower indices still to be visited in place; a list shorter than pageSize is returned
     * unchanged. The guard checks the fragment's list even when a copy is passed. Worked example:
     * 10 entries with pageSize 3 scan indices 9, 8 and 7, and three nulls there leave 7 entries
     * and a removal notice for positions 7 to 9.
     */
    public final List<RingBackToneDTO> removePlaceholders(List<RingBackToneDTO> items) {
        if (loadMoreSupported && this.items.size() >= 1) {
            try {
                int removed = 0;
                if (items.size() >= pageSize) {
                    // the bound is fixed before the loop, removals do not move it
                    int last = items.size() - 1;
                    for (int i = last; i > last - pageSize; i--) {
                        if (items.get(i) == null) {
                            items.remove(i);
                            removed++;
                        }
                    }
                }
                // start is the new size, which is the first removed position when the removed
                // nulls were the trailing ones loadMore added.
                final int start = items.size();
                final int count = removed;
                // Only the fragment's own list triggers a notice; a copy, as in the tap handler,
                // is edited silently.
                if (items == this.items && count > 0) {
                    recyclerView.post(() -> {
                        adapter.notifyItemRangeRemoved(start, count);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }


    public final void loadItems(String id) {
        // A dynamic chart whose type is the free-tunes chart type uses the free tune feed, which
        // takes only the offset; every other parent goes to the dynamic chart fetch with the id,
        // search flag and language tag.
        if (listItem.getParent() instanceof DynamicChartItemDTO && ((DynamicChartItemDTO) listItem.getParent()).getType().equals("chart_type:free_tunes")) {
            BaselineApplication.instance.getConnector()
                    .fetchFreeTuneChart(loadedCount, new ResultCallback<DynamicChartItemDTO>() {
                        @Override
                        public void onSuccess(DynamicChartItemDTO obj) {
                            if (!isAdded()) {
                                return;
                            }
                            if (loadMoreSupported) {
                                clearPlaceholders();
                            }
                            // The total arrives as a string, and Integer.parseInt throws
                            // NumberFormatException for null or non-numeric text.
                            totalCount = Integer.parseInt(obj.getTotal_item_count());
                            List<RingBackToneDTO> additionalItems = obj.getItems();
                            int size = additionalItems.size();
                            if (size > 0) {
                                final int len = items.size();
                                items.addAll(additionalItems);
                                loadedCount += size;
                                recyclerView.post(() -> {
                                    adapter.notifyItemRangeInserted(len, size);
                                });
                            }
                            adapter.resetPagination();
                            showContent();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            if (!isAdded()) {
                                return;
                            }
                            if (loadMoreSupported) {
                                clearPlaceholders();
                                adapter.resetPagination();
                            }
                            // Unlike the recommendation callbacks, a failure when items are
                            // already shown only clears the placeholders and displays no message.
                            if (items == null || items.size() < 1) {
                                showError(errorMessage);
                            }
                        }
                    });
        } else {
            BaselineApplication.instance.getConnector()
                    .fetchDynamicChartWithItem(loadedCount, id, isSearchTag, languageTag, new ResultCallback<DynamicChartItemDTO>() {
                        @Override
                        public void onSuccess(DynamicChartItemDTO obj) {
                            if (!isAdded()) {
                                return;
                            }
                            if (loadMoreSupported) {
                                clearPlaceholders();
                            }
                            totalCount = Integer.parseInt(obj.getTotal_item_count());
                            List<RingBackToneDTO> additionalItems = obj.getItems();
                            AppFeatureConfig.isRtSupported2();
                            int size = additionalItems.size();
                            if (size > 0) {
                                final int len = items.size();
                                items.addAll(additionalItems);
                                loadedCount += size;
                                recyclerView.post(() -> {
                                    adapter.notifyItemRangeInserted(len, size);
                                    // Only this feed re-enables scrolling of the host's toolbar
                                    // after new items arrive.
                                    getHostActivity().enableToolbarScroll();
                                });
                            }
                            adapter.resetPagination();
                            showContent();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            if (!isAdded()) {
                                return;
                            }
                            if (loadMoreSupported) {
                                clearPlaceholders();
                                adapter.resetPagination();
                            }
                            if (items == null || items.size() < 1) {
                                showError(errorMessage);
                            }
                        }
                    });

        }
    }

    public final void showError(String errorMessage) {
        // Swaps the grid for the loading container in its error form: the spinner is hidden, and
        // the message and retry button are shown.
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingText.setText(errorMessage);
        loadingText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView(View view) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        // A null list, which comes from a missing list item, skips the adapter and shows the
        // generic error.
        if (items != null) {
            adapter = new StoreTrackAdapter(callerSource, getChildFragmentManager(), items, 0, 0, itemCallback, contentType);
            adapter.registerEventBus();
            // totalCount starts at pageSize and is replaced by the parent's own count when the
            // parent's class is known; a tone parent's count is used only if it is non-empty and
            // all digits.
            totalCount = pageSize;
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    totalCount = Integer.valueOf(((DynamicChartItemDTO) listItem.getParent()).getTotal_item_count());
                } else if (listItem.getParent() instanceof ChartItemDTO) {
                    totalCount = ((ChartItemDTO) listItem.getParent()).getTotalItemCount();
                } else if (listItem.getParent() instanceof RecommendationDTO) {
                    totalCount = ((RecommendationDTO) listItem.getParent()).getTotalItemCount();
                } else if (listItem.getParent() instanceof RingBackToneDTO) {
                    String chartItemCount = ((RingBackToneDTO) listItem.getParent()).getChart_item_count();
                    if (!TextUtils.isEmpty(chartItemCount) && TextUtils.isDigitsOnly(chartItemCount)) {
                        totalCount = Integer.valueOf(chartItemCount);
                    }
                }
            }
            if (adapter != null) {
                recyclerView.setHasFixedSize(false);
                // The vertical medium rectangle content type always uses two columns; every other
                // content type uses spanCount.
                if (contentType != null && contentType.equals("vertical_rectangle_medium")) {
                    recyclerView.setLayoutManager(new GridLayoutManager(attachedContext, 2, GridLayoutManager.VERTICAL, false));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(attachedContext, spanCount, GridLayoutManager.VERTICAL, false));
                }
                // Item animations are turned off, so the many range notices from placeholders are
                // applied without animating.
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(adapter);
                if (loadMoreSupported) {
                    adapter.setLoadMoreListener(recyclerView, () -> {
                        // Loads only while the total is unknown or not yet reached. The batch is
                        // one row, plus one when the current count does not fill whole rows; for
                        // example, 7 items in 3 columns give a pageSize of 4.
                        if (totalCount == -1 || items.size() < totalCount) {
                            pageSize = spanCount;
                            if (items.size() % spanCount != 0) {
                                pageSize = pageSize + 1;
                            }
                            loadMore();
                        }

                    });
                }
            }
            // An empty starting list requests the first page at once when paging is on; otherwise
            // the grid stays empty.
            if (items.size() < 1) {
                if (loadMoreSupported) {
                    loadMore();
                }
            }
        } else {
            showError(getString(R.string.something_went_wrong));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_store;
    }
}
