/*
 * Runs a search screen that puts a tag/home fragment and a results fragment in one container and
 * keeps exactly one visible. loadData creates both, adds them and keys them by page tag;
 * showFragment then shows the chosen one and hides the rest. Submitted queries of at least three
 * trimmed characters switch to the results fragment and pass the query on, while shorter ones
 * return to the home fragment. loadData must run before showFragment, performSearch or
 * setQueryText, since they use the fragment map and fields it fills.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.analytics.DefaultAnalyticsTracker;
import app.ui.home.SearchContentFragment;
import app.ui.home.SearchTagFragment;
import app.ui.base3.BaseFragment;
import app.ui.base.BaseActivity;
import app.ui.Sentinel;

import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements BaseFragment.ItemBinder {

    //Members
    public String query;
    public SearchContentFragment suggestionsFragment;
    /**
     * Defaults to "STORE" unless handleIntent finds a caller-source extra; it is handed to the tag
     * fragment and to search analytics.
     */
    public String callerSource = "STORE";

    /**
     * Only cancelPendingSearch touches these, and it clears the handler as well, so a later
     * delayed search needs a new handler.
     */
    public Runnable pendingSearch;
    public Handler handler;
    /**
     * Set back to true on every submit and passed through to trackSearch.
     */
    public boolean analyticsEnabled = true;

    //Fragments
    public Map<String, BaseFragment> fragments;
    /**
     * Entries are keyed by each fragment's page tag, and showFragment walks them to hide every
     * fragment except one.
     */
    public SearchTagFragment searchHomeFragment;

    //Listeners
    public Sentinel emptyListener = new SearchCallbacks() {
        @Override
        public void onTextChanged(String s, int start, int before, int count) {

        }

        @Override
        public void onClear() {

        }

        @Override
        public void onSuggestion(String query) {

        }

        @Override
        public void onAfterTextChanged(Editable s) {

        }
    };

    //Lifecycle methods
    @Override
    public void setupViews() {
        setActionBarBackground(R.drawable.bg_gradient_trending);
        setupSearchView(emptyListener);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    public void loadData(final Bundle savedInstanceState) {
        // The tag fragment gets the caller source through its searchQuery field before it is
        // added.
        searchHomeFragment = new SearchTagFragment();
        ((SearchTagFragment) searchHomeFragment).searchQuery = callerSource;
        suggestionsFragment = new SearchContentFragment();

        BaseFragment[] tabs = {
                searchHomeFragment,
                suggestionsFragment};

        // Each fragment is committed in its own transaction into the same container, so both stay
        // visible until showFragment hides one.
        fragments = new HashMap<>(tabs.length);
        for (final BaseFragment tab : tabs) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 1 is the add operation
            ft.add(R.id.fragment_container, tab, tab.getPageTag());
            ft.commit();
            fragments.put(tab.getPageTag(), tab);
        }

        showFragment(searchHomeFragment, null);
    }

    @Override
    public String resolveScreenName() {
        return SearchActivity.class.getSimpleName();
    }

    /**
     * A matching tag gets its message updated and is shown if hidden; every other visible fragment
     * is hidden. Hiding the results fragment first cancels its requests. For the tag fragment, a
     * non-empty title is set and made visible, while a null or empty title hides and clears the
     * message.
     */
    public final void showFragment(BaseFragment baseFragment, String title) {
        for (String key : fragments.keySet()) {
            if (key.equals(baseFragment.getPageTag())) {

                if (baseFragment instanceof SearchTagFragment) {
                    if (!TextUtils.isEmpty(title)) {
                        SearchTagFragment searchTagFragment = (SearchTagFragment) baseFragment;
                        if (searchTagFragment.messageView != null && !TextUtils.isEmpty(title)) {
                            searchTagFragment.messageView.setText(title);
                            searchTagFragment.messageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SearchTagFragment searchTagFragment = (SearchTagFragment) baseFragment;
                        if (searchTagFragment.messageView != null) {
                            searchTagFragment.messageView.setVisibility(View.GONE);
                            searchTagFragment.messageView.setText(null);
                        }
                    }
                }

                if (baseFragment.isHidden()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.show(baseFragment);
                    ft.commit();
                }

            } else {
                BaseFragment hiddenFragment = fragments.get(key);
                if (!hiddenFragment.isHidden()) {
                    if (hiddenFragment instanceof SearchContentFragment) {
                        cancelSearchRequest();
                    }
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(hiddenFragment);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Any exception is swallowed, including the NullPointerException thrown when this runs before
     * loadData has created the results fragment.
     */
    public final void cancelSearchRequest() {
        try {
            suggestionsFragment.cancelPendingRequests();
        } catch (final Exception ignored) {
            // Ignored.
        }
    }

    /**
     * Tracks at most once per pending cycle: after tracking, resultsPending is set, so a second
     * onStop sends nothing until the fragment clears the flag.
     */
    public final void sendPendingAnalytics() {
        if (suggestionsFragment != null &&
                !suggestionsFragment.resultsPending &&
                !suggestionsFragment.searching) {

            DefaultAnalyticsTracker.getInstance().trackSearch(
                    query,
                    callerSource,
                    null,
                    null,
                    analyticsEnabled,
                    suggestionsFragment.searchActive);

            suggestionsFragment.resultsPending = true;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if(intent != null && intent.hasExtra("key:intent-caller-source")) {
            callerSource = intent.getStringExtra("key:intent-caller-source");
        }
    }

    /**
     * For example, " ab " trims to length 2 and shows the home fragment, while "abc" shows results
     * and forwards the query. A null or empty query also goes home.
     */
    public final void performSearch(String query) {
        if (!TextUtils.isEmpty(query) &&
                query.trim().length() >= 3) {

            showFragment(suggestionsFragment, null);
            suggestionsFragment.onQueryChanged(query);

        } else {
            showFragment(searchHomeFragment, null);
        }
    }

    /**
     * The refresh flag is set before the text changes; q must be non-null, and the cursor is
     * placed at its end.
     */
    public void setQueryText(String q) {
        suggestionsFragment.dataRefreshRequested = true;
        EditText searchEditText = getSearchEditText();
        searchEditText.setText(q);
        searchEditText.setSelection(q.length());
    }

    public void onSearchReady() {
    }

    @Override
    public void bindView(BaseFragment baseFragment, View view, Object item, int position) {
        final String query = (String) item;

        onSearchReady();
    }

    @Override
    public void onStop() {
        // Requests are cancelled before analytics are sent, and the superclass stop runs last.
        cancelSearchRequest();
        sendPendingAnalytics();
        super.onStop();
    }

    @Override
    public void bindTarget(BaseFragment sourceFragment, Class destinationFragment, Object result) {
        // The result is cast to String, so a non-String result throws ClassCastException.
        onFragmentText(sourceFragment, destinationFragment, (String) result);
    }

    /**
     * Only a non-empty text sent from the results fragment to the tag fragment class switches back
     * home and shows that text as the message.
     */
    public void onFragmentText(BaseFragment sourceFragment, Class destinationFragment, String result) {
        if (sourceFragment instanceof SearchContentFragment &&
                destinationFragment == SearchTagFragment.class &&
                !TextUtils.isEmpty(result)) {
            showFragment(searchHomeFragment, result);
        }
    }

    /**
     * Reruns the stored query only while the activity is neither finishing nor destroyed.
     */
    public void runSearchAgain() {
        if (!isFinishing() && !isDestroyed()) {
            performSearch(query);
        }
    }

    public static void setSearchQuery(SearchActivity searchActivity, String query) {
        searchActivity.query = query;
    }

    public static void clearSearchQuery(SearchActivity searchActivity) {
        searchActivity.query = null;
    }

    /**
     * The search bar's listener. BaseActivity.setupSearchView reaches this screen through
     * searchActivity.
     */
    public abstract class SearchCallbacks implements Sentinel {
        /**
         * Captures the enclosing activity so the default handlers can reach its state.
         */
        public final SearchActivity searchActivity = SearchActivity.this;

        public abstract void onTextChanged(String s, int start, int before, int count);

        public abstract void onClear();

        public abstract void onSuggestion(String query);

        public abstract void onAfterTextChanged(Editable s);

        public void onBeforeTextChanged(String s, int start, int count, int after) {
        }

        /**
         * Stores the query, re-enables analytics and drops any delayed search before searching
         * immediately.
         */
        public void onSearchSubmit(String text) {
            searchActivity.query = text;
            searchActivity.analyticsEnabled = true;
            searchActivity.cancelPendingSearch();
            searchActivity.performSearch(text);
        }

        public void onVoiceSearchStarted() {
            searchActivity.cancelPendingSearch();
        }
    }

    /**
     * The handler is cleared even when no search is pending.
     */
    public final void cancelPendingSearch() {
        if (handler != null) {
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
                pendingSearch = null;
            }
            handler = null;
        }
    }
}
