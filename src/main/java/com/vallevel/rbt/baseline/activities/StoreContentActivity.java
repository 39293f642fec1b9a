/*
 * Shows the content behind a tapped store entry: a banner, dynamic chart, recommendation or
 * ringback tone held as the parent of the ListItem from the intent. handleIntent puts that parent
 * into one of four fields. setupViews and loadData then test those fields in the same fixed order
 * to pick a title and a content id. Recommendations get a HomeStoreFragment directly. Dynamic
 * charts and ringback tones with items go through showListItem, which uses ShuffleListFragment
 * when more than one child is a chart. Banners and item-less tones are fetched from the connector,
 * and a loading panel is swapped for the content or an error message.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.net.callback.ResultCallback;
import app.ui.home.HomeStoreFragment;
import app.ui.home.ShuffleListFragment;
import app.ui.base3.BaseFragment;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class StoreContentActivity extends BaseActivity implements ShuffleListFragment.Binder<BaseFragment, Object> {

    public ListItem listItem;
    public DynamicChartItemDTO dynamicChartItem;
    public RingBackToneDTO ringBackTone;
    public BannerDTO banner;
    public RecommendationDTO recommendation;
    /**
     * Set only from the content-other extra. When it is non-null, showListItem always uses
     * HomeStoreFragment.
     */
    public String childType = null;
    /**
     * Either "<source> category" or just "category". It is passed to every fragment this screen
     * creates.
     */
    public String sourceTag;
    public ViewGroup loadingContainer;
    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView loadingText;
    public FrameLayout fragmentContainer;

    @Override
    public String resolveScreenName() {
        return StoreContentActivity.class.getSimpleName();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_store_content;
    }

    @Override
    public void preCreate(Bundle extras) {
    }

    @Override
    public void initViews() {
        fragmentContainer = findViewById(R.id.fragment_container);

        loadingContainer = findViewById(R.id.container_loading);
        progressBar = findViewById(R.id.progress_bar_loading);
        loadingText = findViewById(R.id.tv_loading);

        // The screen starts in the loading state, with the spinner shown and the message hidden,
        // until showContent or a failed fetch changes it.
        if (fragmentContainer != null & loadingContainer != null) {
            showLoading();
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    public final void showLoading() {
        // Both views must have been found. If either is missing, visibility is left unchanged.
        if (fragmentContainer != null & loadingContainer != null) {
            fragmentContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showContent() {
        if (fragmentContainer != null & loadingContainer != null) {
            fragmentContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Without the data-item extra the screen backs out and all four parent fields stay null.
        if (intent != null && intent.hasExtra("key:data-item")) {
            if (intent.hasExtra("key:intent-content-other")) {
                childType = intent.getStringExtra("key:intent-content-other");
            }
            if (intent.hasExtra("key:intent-caller-source")) {
                String source = intent.getStringExtra("key:intent-caller-source");
                // For example, source "home" gives "home category", while a null or empty source
                // gives just "category".
                sourceTag = new StringBuilder()
                        .append(TextUtils.isEmpty(source)?"":source+" ")
                        .append("category")
                        .toString();

            }
            listItem = (ListItem) intent.getSerializableExtra("key:data-item");
            if (listItem != null) {
                // Only the first matching type is stored. A parent of any other type leaves all
                // four fields null, so the title falls back to the store string and loadData
                // returns without adding a fragment.
                if (listItem.getParent() instanceof BannerDTO) {
                    banner = (BannerDTO) listItem.getParent();
                } else if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    dynamicChartItem = (DynamicChartItemDTO) listItem.getParent();
                } else if (listItem.getParent() instanceof RecommendationDTO) {
                    recommendation = (RecommendationDTO) listItem.getParent();
                } else if (listItem.getParent() instanceof RingBackToneDTO) {
                    ringBackTone = (RingBackToneDTO) listItem.getParent();
                }
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void setupViews() {

        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        enableToolbarScroll();
        setToolbarColor(R.color.toolbar_background,true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        String title = null;
        // Title priority is: dynamic chart name, then banner name, then recommendation chart name,
        // then tone chart name, then tone name when the chart name is empty. A null or empty
        // result shows the store string.
        if (dynamicChartItem != null)
            title = dynamicChartItem.getChart_name();
        else if (banner != null)
            title = banner.getName();
        else if (recommendation != null)
            title = recommendation.getChartName();
        else if (ringBackTone != null && !TextUtils.isEmpty(ringBackTone.getChartName()))
            title = ringBackTone.getChartName();
        else if (ringBackTone != null)
            title = ringBackTone.getName();
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.store) : title);

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        String contentId = null;
        // The content id follows the same priority, with the recommendation's session id as its
        // id. It is only used by the fetch below, and with no parent set nothing is loaded.
        if (dynamicChartItem != null)
            contentId = dynamicChartItem.getId();
        else if (banner != null)
            contentId = banner.getID();
        else if (recommendation != null)
            contentId = recommendation.getSessionId();
        else if (ringBackTone != null) contentId = ringBackTone.getId();
        else return;
        if (dynamicChartItem != null) {
            showContent();
            showListItem(listItem, false);
        } else if (recommendation != null) {
            showContent();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            HomeStoreFragment fragment = HomeStoreFragment.newInstance(sourceTag, listItem, true);
            transaction.replace(R.id.fragment_container, fragment, null);
            transaction.commit();
        } else if (ringBackTone != null && ringBackTone.getItems() != null && ringBackTone.getItems().size() > 0) {
            // more than one chart among the items selects the shuffle list
            int index = 0;
            boolean showMultipleCharts = false;
            // Counting stops at the second child typed "chart". For example, items chart, tone,
            // chart set the flag at the third item. A single chart keeps it false, which selects
            // HomeStoreFragment.
            for (RingBackToneDTO child : ringBackTone.getItems()) {
                if (child.getType().equals("chart")) {
                    index++;
                    if (index > 1) {
                        showMultipleCharts = true;
                        break;
                    }
                }
            }
            showContent();
            showListItem(listItem, showMultipleCharts);
        } else {

            // Reached for banners and for tones with null or empty items. The reply is expected to
            // be a DynamicChartItemDTO.
            BaselineApplication.instance.getConnector().fetchDynamicItems(0, contentId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    DynamicChartItemDTO apiAction = (DynamicChartItemDTO) result;
                    int index = 0;
                    boolean showMultipleCharts = false;
                    for (RingBackToneDTO child : apiAction.getItems()) {
                        if (child.getType().equals("chart")) {
                            index++;
                            if (index > 1) {
                                showMultipleCharts = true;
                                break;
                            }
                        }
                    }
                    // This local shadows the field, so the field keeps the item from the intent.
                    ListItem listItem;
                    // When the total count text parses to 1 and the result itself is typed
                    // "chart", only its first child is shown. Otherwise the whole result is
                    // wrapped together with its items.
                    if (Integer.parseInt(apiAction.getTotal_item_count()) == 1 && apiAction.getType().equals("chart")) {
                        listItem = new ListItem(apiAction.getItems().get(0));
                    } else {
                        listItem = new ListItem(apiAction, apiAction.getItems());
                    }

                    showContent();
                    showListItem(listItem, showMultipleCharts);
                }

                @Override
                public void onFailure(String message) {
                    // On failure the loading panel stays, the spinner is hidden, and the server
                    // message is shown in its place.
                    if (fragmentContainer != null & loadingContainer != null) {
                        showLoading();
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.VISIBLE);
                        loadingText.setText(message);

                    }
                }
            });
        }
    }

    /**
     * A non-null childType always selects HomeStoreFragment and is written onto the parent, which
     * must then be a RingBackToneDTO. The commits allow state loss, so a reply that arrives after
     * the state was saved still adds the fragment. Any other exception is only printed.
     */
    public final void showListItem(ListItem listItem, boolean showMultiple) {
        try {
            if (childType != null) {
                ((RingBackToneDTO) listItem.getParent()).setChildType(childType);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                HomeStoreFragment fragment = HomeStoreFragment.newInstance(sourceTag, listItem, true);
                transaction.replace(R.id.fragment_container, fragment, null);
                transaction.commitAllowingStateLoss();

            } else {
                // Without a childType, more than one chart selects ShuffleListFragment. Otherwise
                // HomeStoreFragment is used with true as its third argument, the value
                // StoreSeeAllActivity passes as its load-more flag.
                if (showMultiple) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    ShuffleListFragment fragment = ShuffleListFragment.newInstance(sourceTag, listItem);
                    transaction.replace(R.id.fragment_container, fragment, null);
                    transaction.commitAllowingStateLoss();

                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    HomeStoreFragment fragment = HomeStoreFragment.newInstance(sourceTag, listItem, true);
                    transaction.replace(R.id.fragment_container, fragment, null);
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment callbacks are accepted but ignored on this screen.
     */
    @Override
    public void onActionCompleted(BaseFragment fragment, Class orgImplClazz, Object data) {

    }

    @Override
    public void onItemClick(BaseFragment fragment, View v, Object item, int position) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_default, menu);
        // Search is hidden only when the content is a dynamic chart.
        if (dynamicChartItem != null)
            menu.findItem(R.id.action_search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still pass the item to super and return its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_search) {
            launchActivityChecked(SearchActivity.class, null, false, false);
        }
        return super.onOptionsItemSelected(item);
    }

}
