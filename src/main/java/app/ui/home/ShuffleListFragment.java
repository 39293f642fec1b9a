/*
 * Shows rows of charts in a RecyclerView through HomeListAdapter. Index 0 of items is a null slot
 * for banners, and index 3 is kept free for the bulk row. In store mode (listItem null), reload
 * fetches banners and the first chart page, and the adapter's listener calls loadMore as the list
 * scrolls. ChartResponseCallback and ListOfSongsCallback send results back through showTracks,
 * setTotalCount, setLoadedCount and setRingBackTones. The loading flag keeps requests from
 * overlapping. onLoaded shows the list and fires the trigger and binder once per load.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.HomeListAdapter;
import app.net.callback.ResultCallback;
import app.prefs.AppPreferences;
import app.ui.Holder;
import app.ui.Trigger;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of chart rows. Without a list item it is the Store tab: banners on top and the store
 * chart's sections, paged as the list scrolls. With a list item it shows one row per chart of
 * that item, loading the rows that came without tones.
 */
public class ShuffleListFragment extends BaseFragment {

    /** Row 0 of HomeListAdapter shows the banners and row 3 the bulk list, so both hold no section. */
    public static final int BULK_ROW = 3;
    public static final int PAGE_SIZE = 3;

    public String callerSource;
    public ListItem listItem;
    public List<ListItem> items;
    public HomeListAdapter adapter;
    public RecyclerView recyclerView;
    public View loadingContainer;
    public ContentLoadingProgressBar progressBar;
    public TextView loadingText;
    public AppCompatButton retryButton;
    public Trigger trigger;
    public ScrollCallback scrollCallback;
    /**
     * Set only when the host activity implements Binder; it stays null otherwise.
     */
    public Binder<ShuffleListFragment, Object> binder;
    /**
     * The loose tones that ChartResponseCallback passes in through setRingBackTones; showTracks
     * shows them as the bulk row only when there are more than one.
     */
    public ArrayList<RingBackToneDTO> ringBackTones;
    public int loadedCount;
    /**
     * A value of -1 means the total is not known yet, and loadMore keeps fetching. Once it is
     * known, fetching stops when loadedCount reaches it.
     */
    public int totalCount = -1;
    /**
     * Set while a chart request is out; it blocks loadMore, refreshList and initView from starting
     * another request.
     */
    public boolean loading;
    /**
     * Set to true once by onLoaded, so the trigger and binder fire only once per reload.
     */
    public boolean loaded;
    /**
     * The content languages in force at the last store reload; refreshList compares against them
     * to spot a change.
     */
    public List<String> loadedLanguages;

    public interface Listener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    public interface ScrollCallback {
        void onTop();

        void onBottom();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Implemented by activities that host the list and want to hear when it has loaded.
     */
    public interface Binder<T extends BaseFragment, D> {
        void onActionCompleted(T fragment, Class orgImplClazz, D data);

        void onItemClick(T fragment, View v, D item, int position);
    }

    /**
     * Handed to the adapter, which reaches the fragment's scroll callback through it.
     */
    public static class Callback implements Holder {
        /**
         * The adapter reaches the fragment through this holder.
         */
        public final ShuffleListFragment fragment;

        public Callback(ShuffleListFragment fragment) {
            this.fragment = fragment;
        }

        public ShuffleListFragment getFragment() {
            return fragment;
        }
    }

    /**
     * The keys must match the ones initArguments reads back.
     */
    public static ShuffleListFragment newInstance(String callerSource, ListItem listItem) {
        ShuffleListFragment fragment = new ShuffleListFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", callerSource);
        args.putSerializable("key:data-list-item", listItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShuffleListFragment getInstance(String callerSource, ListItem listItem) {
        return newInstance(callerSource, listItem);
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Binder) {
            binder = (Binder<ShuffleListFragment, Object>) context;
        }
        if (context instanceof Listener) {
            final Listener listener = (Listener) context;
            // The adapter's top and bottom scroll events become the host's primary and secondary
            // actions.
            scrollCallback = new ScrollCallback() {
                @Override
                public void onTop() {
                    listener.onPrimaryAction();
                }

                @Override
                public void onBottom() {
                    listener.onSecondaryAction();
                }
            };
        }
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            callerSource = arguments.getString("key:intent-caller-source", null);
            listItem = (ListItem) arguments.getSerializable("key:data-list-item");
        }
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        // This null is row 0, the banner row, so sections start at index 1.
        items.add(null);
        // With no caller source given, the adapter is labelled "Store".
        adapter = new HomeListAdapter(callerSource != null ? callerSource : "Store", items, getChildFragmentManager());
        adapter.pagerListener = new Callback(this);
    }

    @Override
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_frag_store_main);
        loadingContainer = view.findViewById(R.id.container_loading);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        retryButton = view.findViewById(R.id.btn_retry_loading);
        retryButton.setOnClickListener(v -> reload());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(adapter.scrollListener);
        if (listItem == null) {
            // Only store mode pages on scroll; a list item's rows are all loaded by showListItem.
            adapter.listener = this::loadMore;
        }
    }

    @Override
    public void initView(View rootView) {
        // When the view is created again, loaded rows or a request already under way are reused
        // instead of fetched again.
        if (!loaded && !loading) {
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refreshBanners();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopAutoScroll();
    }

    /**
     * Called when the Store tab comes back into view: loads again if the first load failed or the
     * content languages changed since, else restarts the banners.
     */
    public void refreshList() {
        if (!isAdded() || loading) {
            return;
        }
        List<String> languages = AppPreferences.getInstance().getContentLanguages();
        // A failed or unfinished load is always retried. A finished store list reloads only when
        // the language list differs; for example, adding a language turns [en] into [en, ar],
        // which triggers a reload.
        if (!loaded || (listItem == null && languages != null && !languages.equals(loadedLanguages))) {
            reload();
        } else {
            adapter.refreshBanners();
        }
    }

    public void reload() {
        // The list goes back to only the banner slot, and the counters go back to their unknown
        // state, so the first page is fetched from offset 0.
        items.clear();
        items.add(null);
        loadedCount = 0;
        totalCount = -1;
        ringBackTones = null;
        loaded = false;
        adapter.bulkItems = null;
        adapter.loadingMore = false;
        adapter.notifyDataSetChanged();
        showLoading();
        if (listItem == null) {
            // The languages are read before the request goes out, so a change made while it loads
            // is still caught by the next refreshList.
            loadedLanguages = AppPreferences.getInstance().getContentLanguages();
            loadBanners();
            loadMore();
        } else {
            showListItem();
        }
    }

    public final void loadBanners() {
        BaselineApplication.instance.getConnector().loadBanners(new ResultCallback<List<BannerDTO>>() {
            @Override
            public void onSuccess(List<BannerDTO> banners) {
                if (!isAdded()) {
                    return;
                }
                // The banners are copied into a new list before the adapter gets them, and then
                // row 0 is redrawn.
                adapter.setBanners(banners != null ? new ArrayList<>(banners) : null);
                adapter.bannerAdapter = null;
                adapter.notifyItemChanged(0);
                adapter.refreshBanners();
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) {
                    return;
                }
                // On a failure the banners are cleared, so row 0 redraws without them; the chart
                // sections are not affected.
                adapter.setBanners(null);
                adapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * Fetches the next page of the store chart. ChartResponseCallback keeps its tones for the bulk
     * row and has its charts loaded, which come back through showTracks.
     */
    public final void loadMore() {
        // For example, with totalCount 12 and loadedCount 12, no request is sent and the footer's
        // loading state is cleared.
        if (loading || (totalCount != -1 && loadedCount >= totalCount)) {
            adapter.loadingMore = false;
            return;
        }
        loading = true;
        // The current loadedCount is the offset, and the callback moves it forward as pages
        // arrive.
        BaselineApplication.instance.getConnector().fetchNewStoreChart(loadedCount, new ChartResponseCallback(this, true));
    }

    /**
     * One row per chart of the list item. Charts that came without their tones are loaded first.
     */
    public final void showListItem() {
        List<RingBackToneDTO> loaded = new ArrayList<>();
        List<String> chartIds = new ArrayList<>();
        for (RingBackToneDTO chart : listItem.getItems()) {
            // Charts that already carry tones become rows at once, and charts with only an id are
            // fetched. Charts with neither are dropped.
            if (chart.getItems() != null && !chart.getItems().isEmpty()) {
                loaded.add(chart);
            } else if (chart.getId() != null) {
                chartIds.add(chart.getId());
            }
        }
        // A total of 0 means the loadMore guard would stop any further paging in this mode.
        totalCount = 0;
        if (chartIds.isEmpty()) {
            showTracks(loaded);
        } else {
            loading = true;
            BaselineApplication.instance.getConnector().loadSongsByList(chartIds,
                    new ListOfSongsCallback(new ChartResponseCallback(this, false), new ArrayList<>(loaded)));
        }
    }

    /**
     * Adds the loaded charts as rows, and the loose tones gathered so far as the bulk row.
     */
    public void showTracks(List<RingBackToneDTO> charts) {
        loading = false;
        adapter.loadingMore = false;
        for (RingBackToneDTO chart : charts) {
            // Charts with no tones get no row.
            if (chart.getItems() != null && !chart.getItems().isEmpty()) {
                addSection(new ListItem(chart, chart.getItems()));
            }
        }
        // A single loose tone does not make a bulk row.
        if (ringBackTones != null && ringBackTones.size() > 1) {
            adapter.bulkItems = ringBackTones;
        }
        adapter.notifyDataSetChanged();
        // If only the banner slot and no bulk row are left, the store asks for another page while
        // pages remain, since a page may have held only empty charts. Otherwise the empty state is
        // shown.
        if (items.size() <= 1 && adapter.bulkItems == null) {
            if (listItem == null && totalCount != -1 && loadedCount < totalCount) {
                loadMore();
            } else {
                showError(this, getString(R.string.app_error_no_data_title));
            }
            return;
        }
        onLoaded();
    }

    public static int getLoadedCount(ShuffleListFragment fragment) {
        return fragment.loadedCount;
    }

    public static void setLoadedCount(ShuffleListFragment fragment, int loadedCount) {
        fragment.loadedCount = loadedCount;
    }

    public static void setTotalCount(ShuffleListFragment fragment, int totalCount) {
        fragment.totalCount = totalCount;
    }

    public static void setRingBackTones(ShuffleListFragment fragment, ArrayList<RingBackToneDTO> ringBackTones) {
        fragment.ringBackTones = ringBackTones;
    }

    /**
     * An empty list shows the error with retry; a failed further page only reports it.
     */
    public static void showError(ShuffleListFragment fragment, String message) {
        fragment.loading = false;
        fragment.adapter.loadingMore = false;
        // The last row is redrawn so the cleared loadingMore flag shows there.
        fragment.adapter.notifyItemChanged(fragment.adapter.getItemCount() - 1);
        // If nothing is shown yet, the full error with retry appears; otherwise the rows stay and
        // a snackbar reports the failure.
        if (fragment.items.size() <= 1 && fragment.adapter.bulkItems == null) {
            fragment.showError(message);
        } else {
            fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
        }
    }

    public final void addSection(ListItem section) {
        // Index 3 is kept for the bulk row. For example, [null, A, B] becomes [null, A, B, null,
        // C] when C is added.
        if (items.size() == BULK_ROW) {
            items.add(null);
        }
        items.add(section);
    }

    /**
     * showContent runs on every call, while the trigger and binder fire only on the first call
     * after a reload.
     */
    public final void onLoaded() {
        showContent();
        if (!loaded) {
            loaded = true;
            if (trigger != null) {
                trigger.fire();
            }
            if (binder != null) {
                binder.onActionCompleted(this, ShuffleListFragment.class, items);
            }
        }
    }

    /**
     * Redraws the list after its items were replaced.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        onLoaded();
    }

    public final void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    public final void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * The retry button shown here calls reload, as wired in bindViews.
     */
    public final void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingText.setText(message);
        loadingText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_store;
    }

    @Override
    public String createPageTag() {
        return ShuffleListFragment.class.getSimpleName();
    }
}
