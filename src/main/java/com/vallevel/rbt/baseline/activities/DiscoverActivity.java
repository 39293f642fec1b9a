/*
 * Shows the discover stack to visitors and moves users on to the home flow once they are logged
 * in. A user already logged in is forwarded during preCreate. Otherwise loadData installs a
 * DiscoverStackFragment and, when store identification or mandatory login is enabled, opens a
 * non-cancellable login sheet at once. In other cases a toolbar login action opens a cancellable
 * sheet. An accepted login goes through navigateAfterLogin, which picks the next screen from the
 * same two feature flags, and the sheet's callbacks hide the fragment while the sheet is open and
 * show it again on refusal.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.base.BaseActivity;
import app.tone.client.core.config.AppFeatureConfig;
import app.ui.home.DiscoverStackFragment;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Trigger;
import app.prefs.AppPreferences;
import app.zendanix.tuneplans.LoginSheet;

import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class DiscoverActivity extends BaseActivity {
    public View backgroundView1, backgroundView2;
    /**
     * All incoming extras, forwarded to the next screen only when a login feature flag is on.
     */
    public Bundle args;
    public DiscoverStackFragment fragment;
    /**
     * Given to the fragment as its stack listener; firing it opens the discover coach marks.
     */
    public Trigger coachMarkListener;
    /**
     * Default stack item type, replaced by the intent extra when one is present.
     */
    public int stackItemType = 2;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_discover;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {
        // A logged-in user is sent on straight away instead of seeing the stack.
        if (AppPreferences.getInstance().isLoggedIn()) {
            navigateAfterLogin();
        }
    }

    @Override
    public void initViews() {
        backgroundView1 = findViewById(R.id.background_view1);
        backgroundView2 = findViewById(R.id.background_view2);
        coachMarkListener = new Trigger() {
            @Override
            public void fire() {
                Intent intent = new Intent(getContext(), CoachMarkActivity.class);
                intent.putExtra("coach_mark_type", AppConstant.CoachMarkType.DISCOVER);
                startActivity(intent);
            }
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        args = intent.getExtras();
        // The current value, 2 unless changed, is the default when the extra is missing.
        stackItemType = intent.getIntExtra("key:discover-stack-item-type", stackItemType);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5001 is the search request; coming back from search while logged in opens home with no
        // extras, whatever the feature flags say.
        if(requestCode == 5001) {
            getContext();
            if(AppPreferences.getInstance().isLoggedIn()) {
                launchActivityChecked(HomeActivity.class, null, true, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_discover, menu);

        RelativeLayout loginRelativeLayout = (RelativeLayout) menu.findItem(R.id.action_login).getActionView();
        // The login text shows only for visitors, and tapping it opens a cancellable sheet.
        if(AppPreferences.getInstance().isLoggedIn()) {
            loginRelativeLayout.findViewById(R.id.tv_login).setVisibility(View.GONE);
        } else {
            loginRelativeLayout.findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            loginRelativeLayout.findViewById(R.id.tv_login).setOnClickListener(v ->
                showLoginSheet(true)
            );
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent searchIntent = new Intent(getContext(), SearchActivity.class);
            // Started for a result so onActivityResult can notice a login made during search.
            startActivityForResult(searchIntent, 5001);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String resolveScreenName() {
        return DiscoverActivity.class.getSimpleName();
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int param = stackItemType;
        DiscoverStackFragment stackFragment = new DiscoverStackFragment();
        Bundle fragmentArgs = new Bundle();
        // The fragment gets the stack item type under the same key the intent used.
        fragmentArgs.putInt("key:discover-stack-item-type", param);
        stackFragment.setArguments(fragmentArgs);
        fragment = stackFragment;
        // Coach marks are wired only when neither login flag is on, which is exactly when no sheet
        // opens below on load.
        if(!AppFeatureConfig.isStoreIdentificationSupported2() && !AppFeatureConfig.isMandatoryLogin2()) {
            fragment.setStackListener(coachMarkListener);
        }
        ft.replace(R.id.fragment_container, fragment, null);
        ft.commit();

        if(AppFeatureConfig.isStoreIdentificationSupported2() || AppFeatureConfig.isMandatoryLogin2()){
            // Either flag forces login: the sheet opens non-cancellable right after the fragment
            // transaction is committed.
            showLoginSheet(false);
        }
    }

    public View getBackgroundView1() {
        return backgroundView1;
    }

    public View getBackgroundView2() {
        return backgroundView2;
    }

    public final void showLoginSheet(boolean cancellable) {
        // Already logged in, so the sheet is skipped.
        if(AppPreferences.getInstance().isLoggedIn()) {
            navigateAfterLogin();
        } else {
            LoginSheet loginSheet = new LoginSheet();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key:is_bottomsheet_cancellable", cancellable);
            loginSheet.setArguments(bundle);
            // Both result overloads act the same: acceptance navigates and refusal shows the
            // fragment again. onShow hides the fragment while the sheet is up, and the value
            // overload is passed to DialogHelper.dispatch.
            loginSheet.listener = new DialogCallback() {
                @Override
                public void onResult( DialogInterface dialog, boolean accepted, String error, Object args) {
                    if(accepted) {
                        navigateAfterLogin();
                    } else {
                        if (fragment != null)
                            fragment.updateVisibility(true);
                    }
                }

                @Override
                public void onShow(DialogInterface dialog) {
                    if (fragment != null)
                        fragment.updateVisibility(false);
                }

                @Override
                public void onResult(DialogInterface dialog, boolean accepted, String error) {
                    if(accepted) {
                        navigateAfterLogin();
                    } else {
                        if (fragment != null)
                            fragment.updateVisibility(true);
                    }
                }

                @Override
                public void onResult(DialogInterface dialog, Object value) {
                    DialogHelper.dispatch(this, dialog, value);
                }
            };
            loginSheet.show(getSupportFragmentManager(), loginSheet.getTag());
        }
    }


    public final void navigateAfterLogin(){
        // With a login flag on, the extras are forwarded and a user with no chosen languages goes
        // to MusicLanguageActivity first; otherwise home opens with no extras.
        if(AppFeatureConfig.isStoreIdentificationSupported2() || AppFeatureConfig.isMandatoryLogin2()) {
            getContext();
            if (AppPreferences.getInstance().hasSelectedLanguages()) {
                launchActivityChecked(HomeActivity.class, args, true, true);
            } else {
                launchActivityChecked(MusicLanguageActivity.class, args, true, true);
            }
        } else {
            launchActivityChecked(HomeActivity.class, null, true, true);
        }
    }

}
