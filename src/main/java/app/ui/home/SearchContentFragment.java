/*
 * Runs a categorised search for the current query and shows the song, artist and album groups in a
 * list. The host context must implement ItemBinder; onAttach casts it, and showError sends error
 * text back through it. onQueryChanged starts a search only when the trimmed query changes. search
 * cancels any earlier request, asks for the first 8 results per category and updates the
 * searching, resultsPending and searchActive flags in its callbacks. showResults refills one
 * shared categories list that the adapter reads, and a tap opens either a see-all screen or an
 * item detail screen.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.request.BaseApi;

import app.activity.adapter.SearchCategoryAdapter;
import app.image.circle.AppState;
import app.image.circle.DividerItemDecoration;
import app.net.callback.ResultCallback;
import app.prefs.AppPreferences;
import androidx.core.util.Pair;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategoricalSearchItemDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.SearchSeeAllActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class SearchContentFragment extends BaseFragment {

    private RecyclerView resultsView;
    /**
     * The same list instance is handed to the adapter in initData; showResults clears and refills
     * it in place, so the adapter only needs a notify, not a new list.
     */
    private List<CategoricalSearchItemDTO> categories;
    private SearchCategoryAdapter adapter;
    private ViewGroup loadingContainer;
    private ContentLoadingProgressBar progressBar;
    private AppCompatTextView loadingText;
    private AppCompatButton retryButton;
    /**
     * Set from the host context in onAttach; showError uses it to pass the message to the host.
     */
    private ItemBinder<BaseFragment, String> callback;
    /**
     * Last trimmed query. It starts empty, so the first non-empty query always triggers a search;
     * the retry button reuses it.
     */
    private String query = "";
    /**
     * True from the moment a request is issued until its callback runs or it is cancelled.
     */
    public boolean searching;
    private BaseApi searchRequest;
    /**
     * Set on each new search and cleared by a successful response unless a data refresh was
     * requested, in which case it stays true and the refresh request is consumed.
     */
    public boolean resultsPending;
    /**
     * True only after a successful response; reset at the start of every search and on failure.
     */
    public boolean searchActive;
    public boolean dataRefreshRequested = false;

    /**
     * Retries with the stored query; search cancels any earlier request first.
     */
    private final View.OnClickListener retryClickListener = v -> search(query);

    private final TypedSharedElementCallback<CategoricalSearchItemDTO> itemListener = new TypedSharedElementCallback<CategoricalSearchItemDTO>() {
        @Override
        public void onItemClick(View view, CategoricalSearchItemDTO item, int position, Pair<View, String>[] transitions) {
            // A tap on the "more" view opens the whole category; a tap anywhere else in the item
            // opens the item's detail at that position.
            if (view.getId() == R.id.tv_more_search_content_item) {
                openSeeAll(item);
            } else {
                openItemDetail(item, position);
            }
        }
    };

    @Override
    protected void initArguments(Bundle extras) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_content;
    }

    @Override
    protected void bindViews(View view) {
        resultsView = view.findViewById(R.id.rv_search_content);
        loadingContainer = view.findViewById(R.id.container_loading);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        retryButton = view.findViewById(R.id.btn_retry_loading);

        retryButton.setOnClickListener(retryClickListener);
    }

    @Override
    protected void initData() {

        //initialize the data set
        categories = new ArrayList<>();

        //initialize the adapter
        adapter = new SearchCategoryAdapter(getChildFragmentManager(), categories, itemListener);
    }

    @Override
    protected void initView(View view) {
        // The list stays hidden until showResults posts its visibility change.
        showLoadingState();

        //initialize views
        LinearLayoutManager layoutManager = new LinearLayoutManager(attachedContext);
        resultsView.setHasFixedSize(true);
        resultsView.setItemViewCacheSize(3);
        // With no item animator, notifyDataSetChanged redraws the rows without change animations.
        resultsView.setItemAnimator(null);
        resultsView.setLayoutManager(layoutManager);

        // The dimension is truncated to whole pixels and used as the divider inset.
        int dividerPadding = (int) getResources().getDimension(R.dimen.activity_margin);
        resultsView.addItemDecoration(new DividerItemDecoration(attachedContext, dividerPadding, 0));
        resultsView.setAdapter(adapter);
    }

    public void onQueryChanged(String query) {
        // TextUtils.isEmpty also covers null, so an empty or null query is ignored and the current
        // results stay on screen.
        if (!TextUtils.isEmpty(query)) {
            // The comparison uses the trimmed text, so " rock " after "rock" starts no new search;
            // it only reveals the existing results if no search is running.
            if (!this.query.equals(query.trim())) {
                this.query = query.trim();
                search(this.query);
            } else {
                if (!searching) {
                    resultsView.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setDataRefreshRequested(boolean refreshRequested) {
        dataRefreshRequested = refreshRequested;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement ItemBinder makes attachment fail at once with
        // IllegalFragmentBindingException instead of a later ClassCastException.
        try {
            //noinspection unchecked
            callback = (ItemBinder<BaseFragment, String>) context;
        } catch (ClassCastException e) {
            getPageTag();
            e.getMessage();
            AppState.ensureInstance();
            throw new IllegalFragmentBindingException("Must implement AdapterInternalCallback");
        }
    }

    /**
     * Cancels the in-flight search, so its results are not delivered.
     */
    public void cancelPendingRequests() {
        // Only the searching flag is reset here; resultsPending and searchActive keep their
        // values.
        if (searchRequest != null)
            searchRequest.cancel();
        searching = false;
    }

    @Override
    public void onDestroy() {
        // The request is cancelled before destruction; the callbacks also check isAdded in case a
        // result arrives anyway.
        if (searchRequest != null)
            searchRequest.cancel();
        searching = false;

        super.onDestroy();
    }

    @Override
    protected String createPageTag() {
        return SearchContentFragment.class.getSimpleName();
    }

    private void showLoadingState() {
        resultsView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void showError(String error) {
        if (isAdded()) {
            ItemBinder<BaseFragment, String> callback = this.callback;
            // The two network error strings pass through unchanged; any other non-empty text
            // becomes the no-data message formatted with the query, and null or empty text becomes
            // the generic message.
            if (!TextUtils.isEmpty(error)) {
                if (!error.equalsIgnoreCase(getString(R.string.error_handler_general_network_error))
                        && !error.equalsIgnoreCase(getString(R.string.error_handler_mobile_network))) {
                    error = getString(R.string.no_search_data, query);
                }
            } else {
                error = getString(R.string.something_went_wrong);
            }

            // This fragment does not show the error itself; the host receives it along with the
            // SearchTagFragment class.
            callback.bindTarget(SearchContentFragment.this, SearchTagFragment.class, error);
        }
    }

    private void search(String query) {
        BaselineApplication.instance.getApplicationContext();
        List<String> languages = AppPreferences.getInstance().getLanguages();
        showLoadingState();

        // Cancelling first keeps an older response from overwriting the results of this newer
        // query.
        if (searchRequest != null)
            searchRequest.cancel();
        searching = false;

        searching = true;
        resultsPending = true;
        searchActive = false;

        // Asks for offset 0 with 8 items per category, filtered by the languages saved in
        // preferences.
        searchRequest = BaselineApplication.instance.getConnector().searchAllCategories(0, 8, languages, query, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                CategorySearchResultDTO data = (CategorySearchResultDTO) result;
                if (isAdded()) {
                    searching = false;

                    // A refresh requested while this search ran keeps resultsPending true and
                    // clears the request, so only one response consumes it.
                    if (!dataRefreshRequested) {
                        resultsPending = false;
                    } else {
                        resultsPending = true;
                        setDataRefreshRequested(false);
                    }

                    searchActive = true;
                    showResults(data);
                }
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    searching = false;
                    resultsPending = false;
                    searchActive = false;

                    showError(error);
                }
            }
        });

        searchRequest.finish();
    }

    /**
     * The categories are rebuilt in the fixed order song, artist, album, and each one is tagged
     * with the same "type:..." strings that SearchSeeAllFragment compares its search type against.
     */
    private synchronized void showResults(CategorySearchResultDTO results) {
        if (isAdded()) {
            // A null response reaches showError with null and so shows the generic message.
            if (results == null) {
                showError(null);
                return;
            }

            categories.clear();

            if (results.getSong() != null) {
                // A category is kept only when it reports at least one item; null or empty
                // categories are left out.
                if (results.getSong().getItemCount() > 0) {
                    results.getSong().setType("type:song");
                    categories.add(results.getSong());
                }
            }

            if (results.getArtist() != null) {
                if (results.getArtist().getItemCount() > 0) {
                    results.getArtist().setType("type:artist");
                    categories.add(results.getArtist());
                }
            }

            if (results.getAlbum() != null) {
                if (results.getAlbum().getItemCount() > 0) {
                    results.getAlbum().setType("type:album");
                    categories.add(results.getAlbum());
                }
            }

            // For example, 0 songs with no artist or album data leaves the list empty; the
            // unformatted no-data text is then replaced in showError by the version formatted with
            // the query.
            if (categories.size() < 1) {
                showError(getString(R.string.no_search_data));
                return;
            }

            adapter.setQuery(query);
            // The notify and the switch from loading to results are posted to the list's message
            // queue, so they run together on the UI thread after the current pass.
            resultsView.post(() -> {
                adapter.notifyDataSetChanged();
                resultsView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            });
        }
    }

    private void openSeeAll(CategoricalSearchItemDTO category) {
        // A null category does nothing.
        if (category == null) return;

        Bundle bundle = new Bundle();

        // The placeholder DTO only carries the category title from the adapter and the category
        // type, and it becomes the parent of the list passed on.
        RingBackToneDTO dto = new RingBackToneDTO();
        dto.setName(adapter.getTitle(category.getType()));
        dto.setType(category.getType());

        // The items are copied into a new ArrayList before going into the bundle.
        List<RingBackToneDTO> items = new ArrayList<>(category.getItems());
        bundle.putSerializable("key:data-list-item", new ListItem(dto, items));
        // Load-more is enabled, and the query is passed so later pages are fetched for the same
        // text.
        bundle.putBoolean("key:load-more-supported", true);
        bundle.putString("key:search-query", query);

        bundle.putString("key:intent-caller-source", "Search");

        getHostActivity().launchActivityChecked(SearchSeeAllActivity.class, bundle, false, false);
    }

    private void openItemDetail(CategoricalSearchItemDTO category, int position) {
        Bundle bundle = new Bundle();

        // The category's own list is passed with no parent, together with the tapped position and
        // the category type as the search type.
        List<RingBackToneDTO> items = category.getItems();
        bundle.putSerializable("key:data-list-item", new ListItem(null, items));
        bundle.putInt("key:data-item-position", position);
        bundle.putBoolean("key:transition-supported", false);
        bundle.putString("key:search-query", query);
        bundle.putString("key:search-type", category.getType());

        bundle.putString("key:intent-caller-source", "Search");

        getHostActivity().launchActivityChecked(PreBuyActivity.class, bundle, false, false);
    }

}
