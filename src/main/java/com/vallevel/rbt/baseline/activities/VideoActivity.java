/*
 * Plays a tutorial video bundled in raw resources: it is loaded and started in onResume and
 * stopped in onPause. Tapping skip and reaching the end both call onTourFinished, and each reports
 * to analytics first (false for a skip, true for completion). onTourFinished clears the video,
 * then either records that the tour was shown and routes to the start screen with the original
 * extras, or simply closes when launched with the called-source flag.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import app.analytics.DefaultAnalyticsTracker;
import app.prefs.AppPreferences;
import app.ui.base.BaseActivity;

import com.vallevel.rbt.du.R;

public class VideoActivity extends BaseActivity {

    public VideoView videoView;
    public TextView skipButton;
    public Bundle extras;
    /**
     * Stays false when the extra is absent, which selects the first-run path in onTourFinished.
     */
    public boolean calledFromSource = false;

    @Override
    public String resolveScreenName() {
        return VideoActivity.class.getSimpleName();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video;
    }

    @Override
    public void preCreate(Bundle extras) {

    }

    @Override
    public void initViews() {

        videoView = findViewById(R.id.video_view);
        skipButton = findViewById(R.id.skip_video);
        skipButton.setOnClickListener(view -> {
            DefaultAnalyticsTracker.getInstance().trackVideoTutorialSkip(false);
            onTourFinished();
        });

    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null){
            // Kept so that routeToStartScreen receives the same extras this screen was started
            // with.
            extras = intent.getExtras();
            if(intent.hasExtra("key:called-source-bool")){
                calledFromSource = intent.getBooleanExtra("key:called-source-bool",false);
            }
        }
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        videoView.setOnCompletionListener(mp -> {
            DefaultAnalyticsTracker.getInstance().trackVideoTutorialSkip(true);
            onTourFinished();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped here and set up again in onResume, so returning to the screen plays
        // the video from the start.
        videoView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        String path = new StringBuilder()
                .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://")
                .append(getPackageName())
                .append("/")
                .append(R.raw.video_final)
                .toString();
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears the video source on teardown. Any exception from the view is swallowed so
            // destruction continues.
            videoView.setVideoURI(null);
        } catch (Exception e) {
        }
    }

    public final void onTourFinished() {
        try {
            videoView.setVideoURI(null);
        } catch (Exception e) {
        }
        // Only the first-run path marks the tour as shown, using an asynchronous apply, before
        // routing onward. A launch from another source just closes this screen.
        if (!calledFromSource) {
            getContext();
            AppPreferences.getInstance().sharedPreferences.edit().putBoolean("is_tour_shown", true).apply();
            routeToStartScreen(extras);
        } else {
            finish();
        }
    }

}
