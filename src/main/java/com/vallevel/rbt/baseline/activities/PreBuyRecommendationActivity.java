/*
 * A variant of the pre-buy preview screen that keeps all of PreBuyActivity's behaviour. Every
 * override either delegates to the parent or is empty, the layout is the same, and only the
 * reported screen name differs.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;

import com.vallevel.rbt.du.R;

/**
 * Pre-buy preview screen variant for recommendations
 */
public class PreBuyRecommendationActivity extends PreBuyActivity {

    @Override
    public void preCreate(Bundle bundle) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_prebuy;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void loadData(Bundle bundle) {

    }

    @Override
    public String resolveScreenName() {
        // The only override whose result differs from the parent's.
        return PreBuyRecommendationActivity.class.getSimpleName();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
