/*
 * Shows the store screen by placing a ShuffleListFragment in fragment_container. The fragment is
 * built from the caller source and the list item read from the intent, plus a trigger that opens
 * CoachMarkActivity with the STORE type. The toolbar title is the chart name of the item's parent,
 * or the generic store string when no item came in. The options menu offers search, and shows a
 * music language entry only when the connector reports more than one configured language. Back
 * goes to HomeActivity once onboarding is done.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.ui.Trigger;
import app.ui.home.ShuffleListFragment;
import app.ui.base3.BaseFragment;
import app.prefs.AppPreferences;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.DynamicItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

public class StoreActivity extends BaseActivity implements ShuffleListFragment.Binder<ShuffleListFragment, Object> {

    public ListItem listItem;
    public String callerSource;
    /**
     * Built in initViews and passed to the fragment in loadData, so the fragment can open the
     * coach mark screen without holding a reference to this activity.
     */
    public Trigger coachMarkLauncher;

    @Override
    public String resolveScreenName() {
        return StoreActivity.class.getSimpleName();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_store;
    }

    @Override
    public void preCreate(Bundle extras) {

    }

    @Override
    public void initViews() {
        coachMarkLauncher = () -> {
            Intent intent = new Intent(getContext(), CoachMarkActivity.class);
            intent.putExtra("coach_mark_type", AppConstant.CoachMarkType.STORE);
            this.startActivity(intent);
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // Both extras are optional. A missing one leaves its field null, which gives the
            // default title and a fragment built with null arguments.
            if(intent.hasExtra("key:intent-caller-source")){
                callerSource = intent.getStringExtra("key:intent-caller-source");
            }
            if(intent.hasExtra("key:data-list-item")){
                listItem = (ListItem) intent.getSerializableExtra("key:data-list-item");
            }
        }
    }


    @Override
    public void setupViews() {
        enableToolbarScroll();
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        setToolbarColor(R.color.toolbar_background,true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);

        // The title is picked by the runtime type of the parent, and the three DTO types expose
        // the chart name through differently named getters. A parent of any other type leaves the
        // toolbar title unset here.
        if(listItem!=null){
            if(listItem.getParent() instanceof DynamicItemDTO)setToolbarTitle(((DynamicItemDTO) listItem.getParent()).getChart_name());
            else if(listItem.getParent() instanceof RecommendationDTO) setToolbarTitle(((RecommendationDTO) listItem.getParent()).getChartName());
            else if(listItem.getParent() instanceof RingBackToneDTO) setToolbarTitle(((RingBackToneDTO)listItem.getParent()).getChartName());
        }else{
            setToolbarTitle(getString(R.string.store));
        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment receives listItem and callerSource as they stand after handleIntent,
        // including nulls.
        ShuffleListFragment shuffleListFragment = ShuffleListFragment.newInstance(callerSource, listItem);
        shuffleListFragment.setTrigger(coachMarkLauncher);
        // replace removes any fragment already in fragment_container before adding this one, so
        // only one list is shown.
        transaction.replace(R.id.fragment_container,shuffleListFragment,null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, so the selection is also offered to the base class
        // and its result is returned.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }else if(item.getItemId()==R.id.action_search){
            launchActivityChecked(SearchActivity.class, null, false, false);
        }else if (item.getItemId() == R.id.action_music_language) {
            Bundle bundle = new Bundle();
            // Tags the language screen's launch with "store" as its caller source.
            bundle.putString("key:intent-caller-source", "store");
            launchActivityChecked(MusicLanguageActivity.class, bundle, false, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionCompleted(ShuffleListFragment fragment, Class orgImplClazz, Object data) {
        // The fragment's arguments are ignored and the call is forwarded to an empty hook, which
        // subclasses can override.
        onFragmentReady();
    }

    public void onFragmentReady() {

    }

    @Override
    public void onItemClick(ShuffleListFragment fragment, View v, Object item, int position) {
        // The click details are dropped and only the empty onItemClicked hook is called.
        onItemClicked();
    }

    public void onItemClicked() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        Map<?, ?> map = BaselineApplication.instance.getConnector().getConfigLanguages();
        MenuItem languageMenuItem = menu.findItem(R.id.action_music_language);
        // The language entry is visible only when the config map has at least two entries. A null
        // map or a single language hides it, since there is nothing to choose.
        if (map != null && map.size() > 1)
            languageMenuItem.setVisible(true);
        else
            languageMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        getContext();
        // After onboarding, back opens HomeActivity instead of the default back behaviour. Before
        // onboarding, the normal back handling applies.
        if(AppPreferences.getInstance().isOnboardingDone()){
            launchActivityChecked(HomeActivity.class, null, true, true);
        }else {
            super.onBackPressed();
        }
    }

}
