/*
 * Hosts a ShuffleFragment as a full-screen list of shuffles. handleIntent reads the list item, an
 * optional chart id, a system-shuffle flag and an optional title into fields. loadData then copies
 * those fields into the fragment's arguments with load-more enabled, and setupViews uses the title
 * for the toolbar. The ItemBinder callbacks cast the fragment to ShuffleFragment and forward to
 * empty hooks.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.home.ShuffleFragment;
import app.ui.base3.BaseFragment;
import app.ui.base.BaseActivity;

import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class MusicShuffleSeeAllActivity extends BaseActivity implements BaseFragment.ItemBinder{

    /**
     * Never null after handleIntent runs with an intent: a missing extra is replaced by a ListItem
     * built with null.
     */
    public ListItem listItem;
    public String chartId;
    public boolean systemShuffle;
    public String title;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sell_all_shuffle;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both branches build the same fragment and arguments; they differ only in whether the
        // chart id key is added, which happens only when chartId is non-empty.
        if(TextUtils.isEmpty(chartId)){
            Fragment fragment = new ShuffleFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("key:data-list-item", listItem);
            arguments.putBoolean("key:is-system-shuffle", systemShuffle);
            arguments.putBoolean("key:load-more-supported", true);
            fragment.setArguments(arguments);
            // replace removes whatever fragment is already in the container before adding this
            // one.
            fragmentTransaction.replace(R.id.fragment_container, fragment, null);
        }else{
            Fragment fragment = new ShuffleFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("key:data-list-item", listItem);
            arguments.putSerializable("key:data-chart-id", chartId);
            arguments.putBoolean("key:is-system-shuffle", systemShuffle);
            arguments.putBoolean("key:load-more-supported", true);
            fragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.fragment_container, fragment, null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void bindTarget(BaseFragment fragment, Class fragmentClass, Object data) {
        // The cast throws ClassCastException if a fragment of another type is passed; the cast
        // value itself is not used further.
        ShuffleFragment fragment1 = (ShuffleFragment) fragment;
        onItemSelected();
    }

    @Override
    public void bindView(BaseFragment fragment, View view, Object data, int pos) {
        ShuffleFragment fragment1 = (ShuffleFragment) fragment;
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
        // Falls back to the generic shuffles title when the intent gave no title or an empty one.
        setToolbarTitle(!TextUtils.isEmpty(title)?title:getString(R.string.card_title_music_shuffles));
    }

    @Override
    public void handleIntent(Intent intent) {
        if(intent != null){
            if(intent.hasExtra("key:data-list-item")){
                listItem = (ListItem) intent.getSerializableExtra("key:data-list-item");
            }else{
                listItem = new ListItem(null);
            }

            if(intent.hasExtra("key:data-chart-id")){
                chartId = intent.getStringExtra("key:data-chart-id");
            }

            // Defaults to true when the extra is absent.
            systemShuffle = intent.getBooleanExtra("key:is-system-shuffle",true);

            if(intent.hasExtra("key:title-extra")){
                title = intent.getStringExtra("key:title-extra");
            }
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
        return MusicShuffleSeeAllActivity.class.getSimpleName();
    }

    /**
     * Empty hook invoked from bindTarget.
     */
    public void onItemSelected() {

    }

    /**
     * Empty hook invoked from bindView.
     */
    public void onItemClicked() {

    }
}
