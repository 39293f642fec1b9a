/*
 * Shows a see-all list by placing a HomeStoreFragment built from the intent's list item, a
 * load-more flag and a "<source> category" tag. The toolbar title comes from the parent's chart
 * name or name, falling back to the store string. Without the list-item extra the screen backs
 * out, and setupViews and loadData then do nothing because listItem stays null.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.home.HomeStoreFragment;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.DynamicItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class StoreSeeAllActivity extends BaseActivity {

    public ListItem listItem;
    /**
     * Defaults to true when the intent does not carry the flag, and is passed straight to the
     * fragment.
     */
    public boolean loadMoreSupported;
    public String sourceTag;

    @Override
    public String resolveScreenName() {
        return StoreSeeAllActivity.class.getSimpleName();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sell_all;
    }

    @Override
    public void preCreate(Bundle extras) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("key:data-list-item")) {
            if (intent.hasExtra("key:intent-caller-source")) {
                String source = intent.getStringExtra("key:intent-caller-source");
                // For example, source "home" gives "home category", while a null or empty source
                // gives "category". Without the source extra the tag stays null.
                sourceTag = new StringBuilder()
                        .append(TextUtils.isEmpty(source)?"":source+" ")
                        .append("category")
                        .toString();
            }

            listItem = (ListItem) intent.getSerializableExtra("key:data-list-item");
            // A missing extra means load more is supported.
            loadMoreSupported = intent.getBooleanExtra("key:load-more-supported", true);

        } else {
            onBackPressed();
        }
    }

    @Override
    public void setupViews() {
        // Toolbar styling is skipped entirely when no item arrived.
        if(listItem!=null){

            setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
            enableToolbarScroll();
            setToolbarColor(R.color.toolbar_background, true);
            setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
            setTitleColor(R.color.black);
            String displayName = null;
            // Recommendations and dynamic items use their chart name, while ringback tones use
            // their plain name. A null or empty result shows the store string.
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicItemDTO)
                    displayName = ((DynamicItemDTO) listItem.getParent()).getChart_name();
                if (listItem.getParent() instanceof RecommendationDTO)
                    displayName = ((RecommendationDTO) listItem.getParent()).getChartName();
                else if (listItem.getParent() instanceof RingBackToneDTO)
                    displayName = ((RingBackToneDTO) listItem.getParent()).getName();
            }
            setToolbarTitle(TextUtils.isEmpty(displayName) ? getString(R.string.store) : displayName);
        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // With no item, no fragment is added and the container stays empty.
        if (listItem != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            HomeStoreFragment fragment = HomeStoreFragment.newInstance(sourceTag, listItem, loadMoreSupported);
            transaction.replace(R.id.fragment_container, fragment, null);
            transaction.commit();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_search) {
            launchActivityChecked(SearchActivity.class, null, false, false);
        }
        return super.onOptionsItemSelected(item);
    }

}
