/*
 * Shows a one-time coach-mark overlay whose layout depends on the coach-mark type passed in the
 * intent: discover, store or audio-set. handleIntent must read the type before getLayoutResId
 * chooses a layout. For the audio-set type the overlay cuts out the rectangle given by the
 * left/top/right/bottom extras once the root view has been measured. Touching anywhere records the
 * type's "seen" flag in the app preferences and closes the screen with a type-specific animation.
 * The back key is ignored, and a static reference exposes the live instance.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.image.circle.AppUtils;
import app.ui.base.BaseActivity;
import app.prefs.AppPreferences;
import app.util.StringStore;

import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.util.customview.RegularTextView;
import com.vallevel.rbt.baseline.widget.CircleOverlayView;
import com.vallevel.rbt.du.R;

public class CoachMarkActivity extends BaseActivity {

    public CircleOverlayView circleOverlay;
    public AppCompatImageView discoverHand, discoverHandSecond;
    /**
     * Highlight rectangle in pixels taken from the intent extras; each side defaults to 0 when its
     * extra is missing.
     */
    public int left, top, right, bottom;
    public RegularTextView swipeUpText, tapDismissText, nextButton;
    public RelativeLayout rootLayout;
    /**
     * Points at the currently shown coach mark so other code can reach it; it is cleared in
     * onDestroy.
     */
    public static CoachMarkActivity instance;
    public AppConstant.CoachMarkType coachMarkType;

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    /**
     * Looks up the overlay and hand views and passes the screen size plus the highlight rectangle
     * to the overlay; it has to run after layout so the sizes are real.
     */
    public void updateOverlay(int screenWidth, int screenHeight) {
        circleOverlay = findViewById(R.id.circleOverlay);
        discoverHand = findViewById(R.id.discover_hand);
        discoverHandSecond = findViewById(R.id.discover_hand1);

        if (circleOverlay != null)
            circleOverlay.setOverlayBounds(screenWidth, screenHeight, left, top, right, bottom);
    }

    @Override
    public int getLayoutResId() {
        handleIntent(getIntent());

        if (coachMarkType.equals(AppConstant.CoachMarkType.DISCOVER)) {
            return R.layout.fragment_discover_coach_mark;
        }

        if (coachMarkType.equals(AppConstant.CoachMarkType.STORE)) {
            return R.layout.store_coach_mark;
        }

        if (coachMarkType.equals(AppConstant.CoachMarkType.AUDIO_SET)) {
            return R.layout.audio_set_coach_mark;
        }

        return 0;
    }

    @Override
    public void initViews() {
        instance = this;
        swipeUpText = findViewById(R.id.text_swipe_up);
        tapDismissText = findViewById(R.id.text_tap_dismiss);
        nextButton = findViewById(R.id.next_button);
        rootLayout = findViewById(R.id.view);

        if (coachMarkType.equals(AppConstant.CoachMarkType.AUDIO_SET)) {
            // Width and height are 0 until the first layout pass, so the overlay update waits for
            // it. The listener removes itself so it runs only once.
            ViewTreeObserver vto = rootLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateOverlay(rootLayout.getWidth(), rootLayout.getHeight());
                    // A highlight starting in the right half of the screen swaps to the second
                    // hand image. For example, left = 700 on a 1080-wide root is past 540, so
                    // discoverHandSecond is shown.
                    if (left > rootLayout.getWidth() / 2) {
                        discoverHand.setVisibility(View.INVISIBLE);
                        discoverHandSecond.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        nextButton.setVisibility(View.INVISIBLE);

        // Any touch dismisses the mark, so the touch handler first stores the seen flag for this
        // type, presumably so the same coach mark is not shown again, then picks an exit animation
        // to match.
        rootLayout.setOnTouchListener((v, event) -> {

            if (coachMarkType != null && coachMarkType.equals(AppConstant.CoachMarkType.DISCOVER))
                StringStore.putBoolean(AppPreferences.getInstance().preferences, "discover_coach_mark", true);

            if (coachMarkType != null && coachMarkType.equals(AppConstant.CoachMarkType.STORE))
                StringStore.putBoolean(AppPreferences.getInstance().preferences, "store_coach_mark", true);

            if (coachMarkType != null && coachMarkType.equals(AppConstant.CoachMarkType.AUDIO_SET))
                StringStore.putBoolean(AppPreferences.getInstance().preferences, "set_coach_mark", true);

            finish();
            if (coachMarkType.equals(AppConstant.CoachMarkType.DISCOVER))
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_bottom);
            if (coachMarkType.equals(AppConstant.CoachMarkType.STORE))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            if (coachMarkType.equals(AppConstant.CoachMarkType.AUDIO_SET))
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_bottom);
            return true;
        });

        AppUtils.applyFont(this, swipeUpText, "Roboto-Medium.ttf");
        AppUtils.applyFont(this, tapDismissText, "Roboto-Regular.ttf");

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance that has
        // already replaced it is kept.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            coachMarkType = (AppConstant.CoachMarkType) intent.getSerializableExtra("coach_mark_type");
            left = intent.getIntExtra("left", 0);
            top = intent.getIntExtra("top", 0);
            right = intent.getIntExtra("right", 0);
            bottom = intent.getIntExtra("bottom", 0);
        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public String resolveScreenName() {
        return CoachMarkActivity.class.getSimpleName();
    }
}
