/*
 * Shows one list of profile tunes in a full-screen RingtoneListFragment. handleIntent reads the
 * list, the chart ID and the auto-set flag, and setupViews titles the toolbar from the list's
 * parent. loadData passes the same values to the fragment with load more turned on. Fragment
 * callbacks come back through bindTarget and bindView, which only trigger empty hooks.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import app.ui.base.BaseActivity;
import app.ui.home.RingtoneListFragment;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.DynamicItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

/**
 * Shows all profile tunes of a list
 */
public class ProfileTuneSeeAllActivity extends BaseActivity implements BaseFragment.ItemBinder {

    /**
     * Created once by loadData and reused on later calls, so the same instance is put back into
     * the container.
     */
    public RingtoneListFragment profileFragment;
    public ListItem listItem;
    public String chartId;
    public boolean autoSet;

    @Override
    public void preCreate(Bundle bundle) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sell_all_profile;
    }

    @Override
    public void handleIntent(Intent intent) {

        if (intent != null) {
            if (intent.hasExtra("key:data-list-item")) {
                // A missing list extra gives a ListItem with a null parent, so listItem is
                // non-null whenever an intent arrives. With a null intent it stays null.
                listItem = (ListItem) intent.getSerializableExtra("key:data-list-item");
            } else {
                listItem = new ListItem(null);
            }
            if (intent.hasExtra("key:data-chart-id")) {
                chartId = intent.getStringExtra("key:data-chart-id");
            }
            /* Check if auto set call setting is required */
            autoSet = intent.getBooleanExtra("key:auto-set", false);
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
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        enableToolbarScroll();
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        // Falls back to the profile tunes string when the parent is absent, of another type, or
        // gives an empty name, for example a DynamicItemDTO with an empty chart name.
        String title = getString(R.string.card_title_profile_tunes);
        if (listItem != null && listItem.getParent() != null) {
            if (listItem.getParent() instanceof DynamicItemDTO) {
                title = ((DynamicItemDTO) listItem.getParent()).getChart_name();
            } else if (listItem.getParent() instanceof RingBackToneDTO) {
                title = ((RingBackToneDTO) listItem.getParent()).getName();
            }
        }
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.card_title_profile_tunes) : title);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle bundle) {
        // The arguments are fixed when the fragment is first created; later calls reuse them as
        // they are.
        if (profileFragment == null) {
            RingtoneListFragment fragment = new RingtoneListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("key:data-list-item", listItem);
            arguments.putString("key:data-chart-id", chartId);
            arguments.putBoolean("key:auto-set", autoSet);
            // Load more is always turned on here, whatever the intent says.
            arguments.putBoolean("key:load-more-supported", true);
            fragment.setArguments(arguments);
            profileFragment = fragment;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing, not adding, keeps a single list fragment in the container even if loadData
        // runs again.
        transaction.replace(R.id.fragment_container, profileFragment, null);
        transaction.commit();
    }

    @Override
    public String resolveScreenName() {
        return ProfileTuneSeeAllActivity.class.getSimpleName();
    }

    @Override
    public void bindTarget(BaseFragment fragment, Class type, Object data) {
        // A fragment that is not a RingtoneListFragment, or data that is not a ListItem, makes
        // these casts throw before the hook runs.
        RingtoneListFragment profileTuneListFragment = (RingtoneListFragment) fragment;
        ListItem listItem = (ListItem) data;
        onListLoaded();
    }

    @Override
    public void bindView(BaseFragment fragment, View view, Object data, int position) {
        // Same cast rule as bindTarget; this path fires onListRefreshed instead.
        RingtoneListFragment profileTuneListFragment = (RingtoneListFragment) fragment;
        ListItem listItem = (ListItem) data;
        onListRefreshed();
    }

    /**
     * Empty here; it runs on each bindTarget call.
     */
    public void onListLoaded() {

    }

    /**
     * Empty here; it runs on each bindView call.
     */
    public void onListRefreshed() {

    }

}
