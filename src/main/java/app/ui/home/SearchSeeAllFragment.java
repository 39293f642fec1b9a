/*
 * Shows one search category as a grid and loads more results page by page. The ListItem, the
 * load-more flag, the query and the category type come from the fragment arguments. initData
 * copies the ListItem's bulk items into items, and initView builds a StoreTrackAdapter over that
 * list. loadMore appends pageSize null placeholders, notifies the adapter, and asks one of three
 * search endpoints, chosen by searchType, for 8 more results starting at loadedCount. The
 * package-level static helpers expose private state so a response handler can record the total,
 * strip placeholders, append a page or show an error; items, loadedCount and totalCount are the
 * state they share.
 */
package app.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.StoreTrackAdapter;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import androidx.core.util.Pair;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSeeAllFragment extends BaseFragment {

	public RecyclerView recyclerView;
	private ViewGroup contentContainer;
	private ViewGroup loadingContainer;
	private ContentLoadingProgressBar progressBar;
	private AppCompatTextView loadingText;
	private ListItem listItem;
	public List<RingBackToneDTO> items;
	public StoreTrackAdapter adapter;
	private List<String> languages;
	/**
	 * The default of 2 is replaced in initData by the device's column count.
	 */
	private int spanCount = 2;
	/**
	 * Number of null placeholders appended by each loadMore call.
	 */
	private int pageSize = spanCount;
	/**
	 * Size of items after the last append, used as the offset of the next request.
	 */
	public int loadedCount = 0;
	/**
	 * -1 means the total is not yet known, and load-more keeps requesting until it is.
	 */
	public int totalCount = -1;
	private boolean loadMoreSupported;
	/**
	 * A non-empty singleQuery replaces the preference languages with that single value and forces
	 * the language filter on.
	 */
	public String singleQuery,searchQuery,searchType;

	private final TypedSharedElementCallback<RingBackToneDTO> itemListener = new TypedSharedElementCallback<RingBackToneDTO>() {
		@Override
		public void onItemClick(View view, RingBackToneDTO item, int position, Pair<View, String>[] transitions) {
			// Chart items open their own store screen, ringback items open the pre-buy screen, and
			// other types do nothing.
			if (item.getType().equals(APIRequestParameters.EMode.CHART.value())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("key:data-item", new ListItem(item));
				bundle.putString("key:intent-caller-source", "Search category");
				getHostActivity().launchActivityChecked(StoreContentActivity.class, bundle, false, false);
			} else if (item.getType().equals(APIRequestParameters.EMode.RINGBACK.value())) {
				Bundle bundle = new Bundle();
				// removePlaceholders works on a copy here, so nulls near the end are dropped from
				// what is sent, while the live list and the adapter are left untouched.
				List<RingBackToneDTO> originalData = new ArrayList<>(items);
				Object parent = listItem.getParent();
				originalData = removePlaceholders(originalData);
				bundle.putSerializable("key:data-list-item", new ListItem(parent, originalData));
				bundle.putInt("key:data-item-position", position);
				bundle.putString("key:search-query", searchQuery);
				bundle.putString("key:search-type", searchType);

				// Both branches set the same flags; transitions only decide whether the launch
				// carries shared-element pairs.
				if (transitions != null && transitions.length >= 1) {
					bundle.putBoolean("key:transition-supported", false);
					bundle.putString("key:intent-caller-source", "Search category");
					getHostActivity().launchActivityWithTransition(PreBuyActivity.class, bundle, false, false, transitions);
				} else {
					bundle.putBoolean("key:transition-supported", false);
					bundle.putString("key:intent-caller-source", "Search category");
					getHostActivity().launchActivityChecked(PreBuyActivity.class, bundle, false, false);
				}
			}
		}
	};

	@Override
	protected void initArguments(Bundle extras) {
		// With null extras, listItem stays null, items is never created and initView builds no
		// adapter.
		if (extras != null) {
			listItem = (ListItem) extras.getSerializable("key:data-list-item");
			loadMoreSupported = extras.getBoolean("key:load-more-supported", false);
			searchQuery = extras.getString("key:search-query", null);
			searchType  =	extras.getString("key:search-type",null);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_fragment_search_see_all;
	}

	@Override
	protected void bindViews(View view) {
		recyclerView = view.findViewById(R.id.recycler_simple);
		contentContainer = view.findViewById(R.id.container_content);
		loadingContainer = view.findViewById(R.id.container_loading);
		progressBar = view.findViewById(R.id.progress_bar_loading);
		loadingText = view.findViewById(R.id.tv_loading);

		updatePanels();
	}

	@Override
	protected void initData() {
		languages = AppPreferences.getInstance().getLanguages();
		// For example, 3 columns give a page of 3 placeholders.
		spanCount = AppUtils.getColumnCount(getActivity());
		pageSize  = spanCount;

		appendBulkItems();
	}

	@Override
	protected void initView(View view) {

		// With no items the grid gets no adapter, so load-more never starts.
		if (items != null) {
			adapter = new StoreTrackAdapter("Search category", getChildFragmentManager(), items, itemListener);
			adapter.setFilterType(searchType);
			adapter.registerEventBus();
			if (adapter != null) {
				recyclerView.setHasFixedSize(false);
				recyclerView.setLayoutManager(new GridLayoutManager(attachedContext, spanCount, RecyclerView.VERTICAL, false));
				recyclerView.setItemAnimator(null);
				recyclerView.setAdapter(adapter);

				if (loadMoreSupported) {
					adapter.setLoadMoreListener(recyclerView, () -> {
						//Loads the next page while more items remain
						if (totalCount == -1 || items.size() < totalCount) {
							// When the last row is partly filled, as with 7 items in 2 columns,
							// the page grows to spanCount + 1 placeholders.
							if (items.size() % spanCount != 0){
								pageSize = spanCount+1;
							}
							loadMore();
						}
					});
				}
			}

			// An empty starting list requests its first page right away.
			if (items.size() < 1 && loadMoreSupported) {
				loadMore();
			}
		}
	}

	@Override
	protected String createPageTag() {
		return SearchSeeAllFragment.class.getSimpleName();
	}

	public void updatePanels() {
		// Uses the non-short-circuit & on two plain null checks, so both are evaluated and both
		// must hold.
		if ((contentContainer != null) & (loadingContainer != null)) {
			contentContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
		}
	}

	public void refreshListItems() {
		adapter.notifyDataSetChanged();
	}

	public void reloadListItems() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The first call creates items from the bulk items and later calls append to it. loadedCount
	 * counts everything in the list, so placeholders must be removed before a page is appended or
	 * they are counted as loaded.
	 */
	public void appendBulkItems() {
		if (listItem != null) {
			if (items == null) {
				items = new ArrayList<>(listItem.getBulkItems());
			} else {
				items.addAll(listItem.getBulkItems());

				if (listItem.getItems().size() > 0) {
					getHostActivity().enableToolbarScroll();
				}
			}

			loadedCount = items.size();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration follows start and stop; initView also registers once when it creates the
		// adapter.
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

	public void loadMore() {
		if(!loadMoreSupported) return;

		updatePanels();

		if(loadMoreSupported) {
			try {
				// With 6 items and pageSize 2, nulls go to indexes 6 and 7, so start is 6 and
				// count is 2. The notify and the 100-pixel scroll that reveals them are posted to
				// the UI thread.
				for (int i = 0; i < pageSize; i++) {
					items.add(null);
				}

				final int start = items.size() - pageSize;
				final int count = pageSize;
				recyclerView.post(() -> {
					adapter.notifyItemRangeInserted(start, count);
					recyclerView.scrollBy(0, 100);
				});

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		SeeAllResponseCallback dataCallback = new SeeAllResponseCallback(this);
		// The request gets its own languages list, either the single query or a copy of the
		// preference languages.
		List<String> languages = new ArrayList<>();
		boolean langFilterSupported = AppFeatureConfig.isLanguageInSearchSupported2();
		if (!TextUtils.isEmpty(singleQuery)) {
			languages.add(singleQuery);
			langFilterSupported = true;
		} else {
			languages.addAll(this.languages);
		}

		// Only the three "type:..." strings send a request; any other searchType makes none.
		if ("type:song".equals(searchType)) {
			BaselineApplication.instance.getConnector().searchSongs(loadedCount, 8,languages,langFilterSupported,searchQuery, dataCallback);
		}

		if ("type:artist".equals(searchType)){
			BaselineApplication.instance.getConnector().searchArtists(loadedCount, 8,languages,langFilterSupported,searchQuery, dataCallback);
		}

		if("type:album".equals(searchType)) {
			BaselineApplication.instance.getConnector().fetchAlbums(loadedCount, 8,languages,langFilterSupported,searchQuery, dataCallback);
		}
	}

	public List<RingBackToneDTO> removePlaceholders(List<RingBackToneDTO> items) {
		// Runs only with load-more on and a non-empty live list. It walks the last pageSize
		// entries from the end and removes nulls, which keeps the lower indexes still to be
		// checked valid.
		if (loadMoreSupported && this.items.size() >= 1) {
			try {
				int removed = 0;
				// A list shorter than one page is returned unchanged.
				if (items.size() >= pageSize) {
					int size = items.size() - 1;
					//Removes null placeholders among the last page-size items
					for (int i = size; i > size - pageSize; i--) {
						if (items.get(i) == null) {
							items.remove(i);
							removed++;
						}
					}
				}

				final int removedCount = removed;
				final int start = items.size();
				// Only the live list backs the adapter, so only its removals are notified: 8
				// entries with 2 trailing nulls leaves 6, and the range 6 to 7 is reported as
				// removed.
				if (items == this.items && removedCount > 0) {
					recyclerView.post(()-> adapter.notifyItemRangeRemoved(start, removedCount));
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return items;
	}

	static boolean isLoadMoreSupported(SearchSeeAllFragment fragment) {
		return fragment.loadMoreSupported;
	}

	static int getLoadedCount(SearchSeeAllFragment fragment) {
		return fragment.loadedCount;
	}

	static int setTotalCount(SearchSeeAllFragment fragment, int totalCount) {
		fragment.totalCount = totalCount;
		return totalCount;
	}

	static void removeItemPlaceholders(SearchSeeAllFragment fragment) {
		fragment.removePlaceholders(fragment.items);
	}

	static void appendItems(SearchSeeAllFragment fragment, List<RingBackToneDTO> page) {
		// The page replaces the ListItem's bulk items, is appended to items, and the adapter's
		// pagination is then reset.
		fragment.listItem.setBulkItems(page);
		fragment.appendBulkItems();
		fragment.adapter.resetPagination();
	}

	static void showError(SearchSeeAllFragment fragment, String message) {
		if ((fragment.contentContainer != null) & (fragment.loadingContainer != null)) {
			if ((fragment.contentContainer != null) & (fragment.loadingContainer != null)) {
				fragment.contentContainer.setVisibility(View.GONE);
				fragment.loadingContainer.setVisibility(View.VISIBLE);
			}
			// Hides the spinner and shows the message in the loading text when both containers are
			// bound.
			fragment.progressBar.setVisibility(View.GONE);
			fragment.loadingText.setVisibility(View.VISIBLE);
			fragment.loadingText.setText(message);
		}
	}
}
