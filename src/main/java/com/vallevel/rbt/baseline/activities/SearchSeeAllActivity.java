/*
 * Shows a full list for a ListItem passed by intent, either as search results or as a store list.
 * handleIntent reads the extras and leaves through back navigation when the list item is absent.
 * setupViews titles the toolbar from the item's parent. loadData places a results fragment when a
 * search query exists and a HomeStoreFragment otherwise. The options menu adds a language filter
 * for search results that resets the results fragment's paging and reloads it when a different
 * language is picked.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.DialogBase;
import app.ui.home.HomeStoreFragment;
import app.ui.home.SearchSeeAllFragment;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.DynamicItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.LanguageDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSeeAllActivity extends BaseActivity {

    /**
     * Filled from intent extras in handleIntent and forwarded as fragment arguments in loadData.
     */
    public String callerSource;
    public ListItem listItem;
    public String searchQuery;
    public String searchType;
    public boolean loadMoreSupported;
    public boolean isSearchTag;
    /**
     * Created once and reused by loadData; the language popup acts only while it is set.
     */
    public SearchSeeAllFragment resultsFragment;
    public String tagLanguage;
    /**
     * Built in onCreateOptionsMenu and opened by the language action view's click listener.
     */
    public DialogBase languagePopup;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sell_all;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupViews() {
        //Toolbar - Setup
        if (listItem != null) {
            // Toolbar setup runs only when handleIntent supplied a list item.
            setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
            disableToolbarScroll();
            setToolbarColor(R.color.toolbar_background, true);
            setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
            setTitleColor(R.color.black);

            String name = null;

            // The title comes from whichever parent type matches; a RecommendationDTO or
            // RingBackToneDTO name replaces any earlier value.
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicItemDTO) {
                    name = ((DynamicItemDTO) listItem.getParent()).getChart_name();
                }

                if (listItem.getParent() instanceof RecommendationDTO) {
                    name = ((RecommendationDTO) listItem.getParent()).getChartName();
                } else if (listItem.getParent() instanceof RingBackToneDTO) {
                    name = ((RingBackToneDTO) listItem.getParent()).getName();
                }
            }
            // A null or empty name falls back to the store string.
            setToolbarTitle(TextUtils.isEmpty(name) ? getString(R.string.store) : name);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // The list-item extra is required; without it the screen goes back and reads nothing else.
        if (intent != null &&
                intent.hasExtra("key:data-list-item")) {

            if (intent.hasExtra("key:intent-caller-source")) {
                callerSource = intent.getStringExtra("key:intent-caller-source");
            }

            listItem = (ListItem) intent.getSerializableExtra("key:data-list-item");

            // Defaults to true when the extra is absent.
            loadMoreSupported = intent.getBooleanExtra("key:load-more-supported", true);

            // With a query, the search type is read only from a RingBackToneDTO parent. Any other
            // parent, a null item or a thrown exception turns load-more off, so a
            // RecommendationDTO parent yields loadMoreSupported false and a null searchType.
            if (intent.hasExtra("key:search-query")) {
                searchQuery = intent.getStringExtra("key:search-query");
                try {
                    if (listItem != null &&
                            listItem.getParent() instanceof RingBackToneDTO) {
                        RingBackToneDTO ringBackTone = (RingBackToneDTO) listItem.getParent();
                        searchType = ringBackTone.getType();
                    } else {
                        loadMoreSupported = false;
                    }
                } catch (Exception e) {
                    loadMoreSupported = false;
                }
            }
            // Defaults to false; the tag language is read only when its extra is present.
            isSearchTag = intent.getBooleanExtra("key:is_search_tag", false);
            if (intent.hasExtra("key:tag_language"))
                tagLanguage = intent.getStringExtra("key:tag_language");
        } else {
            onBackPressed();
        }
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // Without a list item no fragment is placed.
        if (listItem != null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A non-empty query wins over isSearchTag, so search results are shown even for tag
            // intents.
            if (!TextUtils.isEmpty(searchQuery)) {
                // The fragment is built only on the first call and receives the same extra keys
                // the intent used.
                if (resultsFragment == null) {
                    SearchSeeAllFragment fragment = new SearchSeeAllFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("key:data-list-item", listItem);
                    args.putBoolean("key:load-more-supported", loadMoreSupported);
                    args.putString("key:search-query", searchQuery);
                    args.putString("key:search-type", searchType);
                    fragment.setArguments(args);
                    resultsFragment = fragment;
                }
                ft.replace(R.id.fragment_container, resultsFragment, null);
            } else {
                // Tag mode passes its flag and language explicitly, while the plain case goes
                // through newInstance.
                if (isSearchTag) {
                    HomeStoreFragment homeStoreFragment = new HomeStoreFragment();
                    Bundle args = new Bundle();
                    args.putString("key:intent-caller-source", callerSource);
                    args.putSerializable("key:data-list-item", listItem);
                    args.putBoolean("key:load-more-supported", loadMoreSupported);
                    args.putBoolean("key:is_search_tag", isSearchTag);
                    args.putString("key:tag_language", tagLanguage);
                    homeStoreFragment.setArguments(args);
                    ft.replace(R.id.fragment_container, homeStoreFragment, null);
                } else
                    ft.replace(R.id.fragment_container, HomeStoreFragment.newInstance(callerSource, listItem, loadMoreSupported), null);
            }
            // One commit applies whichever replace was chosen above.
            ft.commit();

        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void preCreate(Bundle savedInstanceState) {
    }

    @Override
    public String resolveScreenName() {
        return SearchSeeAllActivity.class.getSimpleName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_see_all, menu);

        Map<String, LanguageDTO> languageFilterKeyMap = BaselineApplication.instance.getConnector().getConfigLanguages();
        MenuItem menuItem = menu.findItem(R.id.action_language_filter);

        // The filter appears only with more than one configured language; with one language, or
        // none, the item is hidden.
        if (languageFilterKeyMap != null && languageFilterKeyMap.size() > 1) {
            menuItem.setVisible(true);


            MenuItem languageFilter = menu.findItem(R.id.action_language_filter);
            if (!TextUtils.isEmpty(searchQuery)) {

                languageFilter.setVisible(true);
                View actionView = languageFilter.getActionView();
                AppCompatTextView languageFilterView = actionView.findViewById(R.id.tv_language_filter);
                // The action view's text label is hidden while the filter is active.
                languageFilterView.setVisibility(View.GONE);

                //Select the language
                final Map<String, LanguageDTO> languageMap = BaselineApplication.instance.getConnector().getConfigLanguages();
                // The default option's key is "all" and stands for no language filter.
                final DialogBase.Option defaultOption = new DialogBase.Option(
                        "all",
                        getString(R.string.language_filter_label_default));

                // A one-element array holds the selection so the popup callback can change it and
                // the click listener can read it.
                final DialogBase.Option[] selectedOption = {defaultOption};
                final List<DialogBase.Option> options = new ArrayList<>();
                options.add(selectedOption[0]);
                // Options follow the map's entry iteration order, after the default option.
                final List<Map.Entry<String, LanguageDTO>> items = new ArrayList<>(languageMap.entrySet());
                for (Map.Entry<String, LanguageDTO> option : items) {
                    options.add(new DialogBase.Option(option.getKey(),
                            option.getValue().getLanguageDisplayName()));
                }

                languagePopup = new DialogBase(this, options,
                        (view, option, position, longClick) -> {

                            SearchSeeAllFragment fragment = resultsFragment;
                            if (fragment != null) {
                                selectedOption[0] = option;

                                // Picking the "all" key, in any letter case, clears the filter;
                                // any other key becomes the query.
                                final String query = !option.key.equalsIgnoreCase(defaultOption.key) ? option.key : null;
                                // An unchanged selection does nothing, for example picking "all"
                                // again while singleQuery is already null.
                                if ((fragment.singleQuery == null && query == null) ||
                                        (!TextUtils.isEmpty(fragment.singleQuery) &&
                                                fragment.singleQuery.equals(query))) {

                                } else {
                                    // Paging starts over: items are emptied, loadedCount goes to 0
                                    // and totalCount to -1.
                                    fragment.singleQuery = query;
                                    fragment.items.clear();
                                    fragment.loadedCount = 0;
                                    fragment.totalCount = -1;

                                    // Clearing the filter re-appends the bulk items, refreshes the
                                    // list, scrolls to the top if rows exist and updates the
                                    // panels. A language instead posts a reload and requests more
                                    // results.
                                    if (TextUtils.isEmpty(query)) {
                                        fragment.appendBulkItems();
                                        fragment.recyclerView.post(fragment::refreshListItems);

                                        if (fragment.recyclerView != null) {
                                            if (fragment.adapter != null && fragment.adapter.getItemCount() > 0) {
                                                fragment.recyclerView.scrollToPosition(0);
                                            }
                                        }
                                        fragment.updatePanels();
                                    } else {
                                        fragment.recyclerView.post(fragment::reloadListItems);
                                        fragment.loadMore();
                                    }
                                    ;
                                }
                            }
                        });

                // The popup opens only while a results fragment exists, anchored to this view and
                // preselecting the current option.
                actionView.setOnClickListener(v -> {

                    if (resultsFragment != null) {
                        DialogBase popup = languagePopup;
                        DialogBase.Option current = selectedOption[0];
                        popup.anchorView = actionView;
                        popup.selectedOption = current;
                        popup.showAsDropDown(actionView);
                        // Highlighting is posted, so it runs on a later pass of the message queue,
                        // after showAsDropDown returns.
                        popup.recyclerView.post(() -> popup.highlightSelection());
                        popup.setBackgroundDimmed(true);
                    }
                });
            } else
                languageFilter.setVisible(false);
        } else
            menuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button goes back, and the superclass still handles every item and supplies
        // the return value.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
