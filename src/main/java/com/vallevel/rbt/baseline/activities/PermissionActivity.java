/*
 * Lists the device permissions the app uses, each with a title and explanation, chosen by
 * AppFeatureConfig flags. attachBaseContext wraps the context with the application's locale
 * manager, so the strings come out in its language. initViews finds the container and builds its
 * rows. A permission gets a row only when both its title and subtitle lookups return non-empty
 * text.
 */
package com.vallevel.rbt.baseline.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tone.client.core.config.AppFeatureConfig;
import app.ui.base.BaseActivity;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;

public class PermissionActivity extends BaseActivity{

    public LinearLayout permissionContainer;

    @Override
    public void attachBaseContext(Context newBase) {
        BaselineApplication instance = BaselineApplication.instance;
        // Wrapping happens before the base context is attached, so every getString below resolves
        // against the wrapped locale.
        super.attachBaseContext(instance.getLocaleManager().wrapContext(newBase));
    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_permission;
    }

    @Override
    public void initViews() {
        permissionContainer = findViewById(R.id.permission_parent_layout);
        addPermissionItems();
    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.white);
        setToolbarColor(R.color.colorAccent, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.white);
        setToolbarTitle(getString(R.string.label_permissions));
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returns true for the home button, consuming the event instead of also passing it to
            // the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String resolveScreenName() {
        return PermissionActivity.class.getSimpleName();
    }

    public void addPermissionItems() {
        ArrayList<String> items = new ArrayList<>();

        if (AppFeatureConfig.isSpecialCallerSupported2()) {
            // WRITE_CONTACTS has no case in the title or subtitle switch, so both lookups return
            // "" and no row is shown for it; only READ_CONTACTS produces a row here.
            items.add(android.Manifest.permission.READ_CONTACTS);
            items.add(android.Manifest.permission.WRITE_CONTACTS);
        }

        if (AppFeatureConfig.isTallaVelToCopySupported2()) {
            items.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        //enable necessary permissions
        if (!AppFeatureConfig.isDisableZendaNix2()) {
            items.add(android.Manifest.permission.READ_CALENDAR);
        }

        AppFeatureConfig.isRtSupported2();

        for(String item : items){
            LinearLayout permissionItemLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.permission_item_layout, null);

            String permissionTitle = getPermissionTitle(item);
            String permissionSubtitle = getPermissionSubtitle(item);

            // Both lookups return "" rather than null for unlisted permissions, so the emptiness
            // checks are what drop rows with missing text.
            if(permissionTitle != null && permissionSubtitle != null && !permissionTitle.isEmpty() && !permissionSubtitle.isEmpty()){
                TextView title = permissionItemLayout.findViewById(R.id.dialogPermissionTitle);
                title.setText(getPermissionTitle(item));
                TextView description = permissionItemLayout.findViewById(R.id.dialogPermissionSubTitle);
                description.setText(getPermissionSubtitle(item));

                permissionContainer.addView(permissionItemLayout);
            }

        }
    }

    /**
     * Maps a permission name to its title; any permission not listed returns the empty string,
     * which makes addPermissionItems skip it.
     */
    public final String getPermissionTitle(String item){
        String title = "";
        switch (item){
            case android.Manifest.permission.RECEIVE_SMS:
                title = getString(R.string.message_permission_title);
                break;

            case android.Manifest.permission.READ_CONTACTS:
                title = getString(R.string.contacts_permission_title);
                break;

            case android.Manifest.permission.READ_PHONE_STATE:
                title = getString(R.string.phone_permission_title);
                break;

            case android.Manifest.permission.READ_CALENDAR:
                title = getString(R.string.calendar_permission_title);
                break;

            case Manifest.permission.WRITE_SETTINGS:
                title = getString(R.string.write_system_settings_title);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                title = getString(R.string.storage_read_title);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                title = getString(R.string.storage_write_title);
                break;

        }

        return title;
    }

    /**
     * Mirrors getPermissionTitle case for case, so a permission has either both texts or neither,
     * except where the string resources themselves are empty.
     */
    public final String getPermissionSubtitle(String item){
        String subtitle = "";
        switch (item){
            case android.Manifest.permission.RECEIVE_SMS:
                subtitle = getString(R.string.message_permission_subtitle);
                break;

            case android.Manifest.permission.READ_CONTACTS:
                subtitle = getString(R.string.contacts_permission_subtitle);
                break;

            case android.Manifest.permission.READ_PHONE_STATE:
                subtitle = getString(R.string.phone_permission_subtitle);
                break;

            case android.Manifest.permission.READ_CALENDAR:
                subtitle = getString(R.string.calendar_permission_subtitle);
                break;
            case Manifest.permission.WRITE_SETTINGS:
                subtitle = getString(R.string.write_system_subTitle);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                subtitle = getString(R.string.storage_read_subTitle);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                subtitle = getString(R.string.storage_write_subTitle);
                break;
        }

        return subtitle;
    }
}
