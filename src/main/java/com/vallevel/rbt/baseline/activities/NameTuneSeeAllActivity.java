/*
 * Shows a full-screen, load-more list of name tunes inside a SimpleRecyclerFragment. handleIntent
 * stores the chart item and search query from the intent. loadData builds the fragment from them
 * once and then places it in the container. The ItemBinder callbacks cast their inputs and forward
 * to empty hooks.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.ui.home.RingtoneListFragment;
import app.ui.home.SimpleRecyclerFragment;
import app.ui.base3.BaseFragment;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class NameTuneSeeAllActivity extends BaseActivity implements BaseFragment.ItemBinder{
    public ChartItemDTO chartItem;
    public String searchQuery;
    /**
     * Kept across loadData calls, so a second call puts the same fragment instance back rather
     * than building a new one.
     */
    public SimpleRecyclerFragment fragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sell_all;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

            // The arguments are fixed when the fragment is first built; later changes to chartItem
            // or searchQuery do not reach it.
            if(fragment == null){
                SimpleRecyclerFragment newFragment = new SimpleRecyclerFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("key:data-item", chartItem);
                arguments.putString("key:search-query", searchQuery);
                // The search language is passed explicitly as null.
                arguments.putString("key:search-language", null);
                arguments.putBoolean("key:load-more-supported", true);
                newFragment.setArguments(arguments);
                fragment = newFragment;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container,fragment, null);
            fragmentTransaction.commit();

    }

    @Override
    public void bindTarget(BaseFragment fragment, Class fragmentClass, Object data) {
        RingtoneListFragment fragment1 = (RingtoneListFragment) fragment;
        ListItem item = (ListItem) data;
        // Only the empty onItemSelected hook runs after the casts.
        onItemSelected();
    }

    @Override
    public void bindView(BaseFragment fragment, View view, Object data, int pos) {
        RingtoneListFragment fragment1 = (RingtoneListFragment) fragment;
        ListItem item = (ListItem) data;
        // Only the empty onItemClicked hook runs after the casts.
        onItemClicked();
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        enableToolbarScroll();
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        // The title is fixed; unlike the shuffle list, no intent extra overrides it.
        setToolbarTitle(getString(R.string.card_title_name_tunes));
    }

    @Override
    public void handleIntent(Intent intent) {
        if(intent != null){
            if(intent.hasExtra("key:data-item")){
                // chartItem stays null when the extra is missing, and null is then put into the
                // fragment's arguments.
                chartItem = (ChartItemDTO) intent.getSerializableExtra("key:data-item");
            }

            // getStringExtra returns null when the extra is absent, so the query argument may be
            // null.
            searchQuery = intent.getStringExtra("key:search-query");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String resolveScreenName() {
        return NameTuneSeeAllActivity.class.getSimpleName();
    }

    public void onItemSelected() {

    }

    public void onItemClicked() {

    }
}
