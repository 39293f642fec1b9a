/*
 * Shows a static "about" screen. BaseActivity drives the lifecycle hooks; this class supplies only
 * the layout, the toolbar styling and back navigation from the toolbar's home button. The
 * initialisation, listener, intent and data hooks are empty.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.ui.base.BaseActivity;

import com.vallevel.rbt.du.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupViews() {
        // Sets a white back arrow, accent-coloured toolbar, white title text and the "about app"
        // title string.
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.white);
        setToolbarColor(R.color.colorAccent, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.white);
        setToolbarTitle(getString(R.string.label_about_app));
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button acts like the back key and consumes the event. Other items go
        // to the base class.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public String resolveScreenName() {
        // The screen name is the simple class name, "AboutUsActivity".
        return AboutUsActivity.class.getSimpleName();
    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }
}
