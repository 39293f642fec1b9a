/*
 * Drives a pager card of trending tones with preview playback on the shared AudioPlayer singleton
 * and a timer-based auto-scroll. The play button sets playing and calls startPreview, which posts
 * a 200 ms delayed prepare. The player callbacks write the selected page's PlaybackState and, once
 * a preview ends, restart auto-scroll. The flags playing, dialogShowing, visibleToUser and
 * playRequested are shared by the click listener, the player callbacks, the page listener, the
 * dialog listener and the timer task. bindListeners must run before any state update, because it
 * creates playStates and registers the two local broadcast receivers that unregisterReceivers
 * removes.
 */
package app.home.cards;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.rbt.activity.pager.TabFragmentPagerAdapter;
import app.ui.base.BaseActivity;
import app.tone.client.core.config.AppFeatureConfig;
import app.ui.confirmation.RatingManager;
import app.zendanix.tuneplans.CallerTuneSheet;
import app.ui.home.TrendingStackFragment;
import app.ui.TypedSharedElementCallback;
import app.prefs.AppPreferences;
import app.image.circle.AppUtils;
import app.image.circle.AppUtils;
import app.player.AudioPlayer;
import app.player.state.PlaybackState;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.EnhancedWrapContentViewPager;
import com.vallevel.rbt.baseline.widget.pageindicator.PageIndicator;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrendingStackHolder extends BaseCardHolder<List<RingBackToneDTO>> {
    public EnhancedWrapContentViewPager pager;
    public PageIndicator pageIndicator;
    public AudioPlayer player;

    public boolean playing;
    public boolean dialogShowing;
    public boolean visibleToUser = true;

    public boolean playRequested;
    /**
     * Last scroll state seen by PageChangeListener, compared with the new one to detect
     * drag-to-settle and settle-to-idle transitions.
     */
    public int scrollState;
    public boolean resumeAfterDrag;

    public Handler delayHandler;
    public Runnable delayedPlay;

    public FragmentManager fragmentManager;

    /**
     * Index of the page whose preview was last started; -1 means none, and updateItemState ignores
     * it then.
     */
    public int selectedIndex = -1;

    public TabFragmentPagerAdapter<TrendingStackFragment> pagerAdapter;
    public List<PlaybackState> playStates;

    public PageChangeListener pageChangeListener;

    public Timer autoScrollTimer;
    public TimerTask autoScrollTask;

    public BroadcastReceiver reattachReceiver;
    public BroadcastReceiver visibilityReceiver;


    public TrendingStackHolder(Context context, View reference, View parent, View contentView, FragmentManager manager) {
        super(context, reference, parent, contentView);
        this.playing = false;
        this.fragmentManager = manager;

        // fragmentManager must already be assigned here, because the pager adapter is built from
        // it.
        pagerAdapter = new TabFragmentPagerAdapter(fragmentManager);
        pageChangeListener = new PageChangeListener();
        this.fragmentManager = manager;
    }

    @Override
    public void findViews() {

        BaselineApplication.instance.getLocaleManager();

        // Without a content view, pager and pageIndicator stay null.
        if (contentView != null) {
            pager = (EnhancedWrapContentViewPager) contentView.findViewById(R.id.viewpager_trending_stack_discover);
            pageIndicator = (PageIndicator) contentView.findViewById(R.id.indicator_trending_stack_discover);
        }
    }

    /**
     * Branches are tried in order. A HomeActivity host just resumes auto-scroll. Otherwise success
     * or a logged-in user relaunches HomeActivity, and any other case resumes auto-scroll.
     */
    public void navigateHome(boolean success) {
        if (context instanceof HomeActivity) {
            scheduleAutoScroll(true);
        } else if (success && context != null) {
            ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);
        } else if (AppPreferences.getInstance().isLoggedIn()) {
            ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);
        } else {
            scheduleAutoScroll(true);
        }
    }

    @Override
    public void bindListeners() {
        playStates = new ArrayList<>();
        player = AudioPlayer.getInstance();
        if (context != null) {
            // Registration goes through the lazy getters so that unregisterReceivers later removes
            // these same instances.
            LocalBroadcastManager.getInstance(context).registerReceiver(getReattachReceiver(), new IntentFilter("key:on-destroy"));
            LocalBroadcastManager.getInstance(context).registerReceiver(getVisibilityReceiver(), new IntentFilter("key:visibility-change-trending-stack"));
        }

    }

    /**
     * Java's Timer and TimerTask cannot be scheduled again once cancelled, so callers that restart
     * must pass newTimer true to scheduleAutoScroll.
     */
    public final void cancelTimers() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }

        if (autoScrollTask != null) {
            autoScrollTask.cancel();
        }
    }

    /**
     * Removes a pending delayed prepare. The handler is dropped only when a runnable was pending;
     * startPreview then creates a new one.
     */
    public final void cancelDelayedPlay() {
        if (delayedPlay != null) {
            if (delayHandler != null) {
                delayHandler.removeCallbacks(delayedPlay);
                delayHandler = null;
            }
            delayedPlay = null;
        }
    }

    public final BroadcastReceiver getReattachReceiver() {
        if (reattachReceiver == null) {
            reattachReceiver = new ReattachReceiver(this);
        }
        return reattachReceiver;
    }

    public final BroadcastReceiver getVisibilityReceiver() {
        if (visibilityReceiver == null) {
            visibilityReceiver = new VisibilityReceiver(this);
        }
        return visibilityReceiver;
    }

    /**
     * Runs the page-selected logic for the given position, then restarts auto-scroll only when the
     * card is visible and no preview is marked as playing.
     */
    public void showCard(int position) {
        pageChangeListener.onPageSelected(position);

        if (visibleToUser && !playing) {
            scheduleAutoScroll(true);
        }
    }

    /**
     * Stops any preview by releasing the shared player. resume false also cancels the auto-scroll
     * timers, and resume is stored in playRequested for onPreviewFinished to read.
     */
    public final void startPlayback(boolean resume) {
        if (player == null) {
            player = AudioPlayer.getInstance();
        }

        if (!resume) {
            cancelTimers();
        }

        playRequested = resume;

        if (player.isPlaying()) {
            player.release();
        } else {
            // When nothing is playing, release is still called so that a prepared but idle player
            // is freed, and any exception from it is ignored.
            try {
                player.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Completion, error and release all end in onPreviewFinished. Progress also enforces the
     * visibility and dialog rules while a preview runs.
     */
    public AudioPlayer.PlayerCallback playerListener = new AudioPlayer.PlayerCallback() {
        @Override
        public void onComplete() {
            onPreviewFinished();
        }

        @Override
        public void onError() {
            onPreviewFinished();
        }

        @Override
        public void onRelease() {
            onPreviewFinished();
        }

        @Override
        public void onProgress(int position) {
            updateItemState(true, false, position);

            // Playback that continues while the card is hidden or a dialog is open is stopped on
            // the next progress tick, with its timers cancelled.
            if (!visibleToUser || dialogShowing) {
                startPlayback(false);
            }

            // When AppUtils.isInRangeFiveToNine accepts the player position, the selected page's
            // tone is recorded as a recent song under "Trending card". This can repeat on each
            // tick that falls in the accepted range.
            if (player != null && AppUtils.isInRangeFiveToNine(player.getPosition())) {
                RingBackToneDTO item = pagerAdapter.getItem(selectedIndex).dto;
                if (item != null) {
                    BaselineApplication.instance.getConnector().addRecentSongWithTracking("Trending card", item.getId(), true, item);
                }
            }
        }

        @Override
        public void onPreparing() {
            // Preparing marks the page locked with index 0 and stops auto-scroll, so the pager
            // does not move away while loading.
            updateItemState(false, true, 0);
            cancelTimers();
        }
    };

    public final void startPreview(RingBackToneDTO dto, int position) {
        // Null tones are ignored, and no preview starts while the dialog is open.
        if (dto == null || dialogShowing) {
            return;
        }

        if (player == null) {
            player = AudioPlayer.getInstance();
        }

        // A second press on the page that is already playing stops it instead of restarting it.
        if (player.isPlaying() && selectedIndex == position) {
            startPlayback(true);
            return;
        }

        playRequested = true;
        selectedIndex = position;

        player.listener = playerListener;
        player.sourceUrl = dto.getPreviewStreamUrl();

        cancelDelayedPlay();

        // The runnable checks playing and network availability when it runs, not when it is
        // posted, so a stop within the 200 ms cancels the prepare and clears playing.
        delayedPlay = () -> {
            if (player != null && playing && (AppUtils.isNetworkAvailable())) {
                player.prepare(context);
            } else {
                playing = false;
            }
        };

        // The no-argument Handler binds to the calling thread's Looper, so the prepare runs on the
        // thread that called startPreview.
        delayHandler = new Handler();
        delayHandler.postDelayed(delayedPlay, 200);
    }

    public void onPreviewFinished() {
        updateItemState(false, false, 0);

        // Auto-scroll resumes only if playback was requested, the card is visible and no dialog is
        // open; otherwise the timers stay cancelled.
        if (playRequested && visibleToUser && !dialogShowing) {
            scheduleAutoScroll(true);
        } else {
            cancelTimers();
        }
    }

    public final void updateItemState(boolean active, boolean locked, int index) {
        // The index must lie within the adapter's pages; locked states always store index 0, and
        // the page fragment is then asked to redraw its play state.
        if (selectedIndex > -1 && selectedIndex < pagerAdapter.getCount()) {
            PlaybackState state = playStates.get(selectedIndex);
            state.active = active;
            state.locked = locked;
            state.index = locked ? 0 : index;
            pagerAdapter.getItem(selectedIndex).updatePlayState();
        }
    }

    /**
     * Handles taps on a page's set button and play button; any other view id is ignored.
     */
    public TypedSharedElementCallback<RingBackToneDTO> cardClickListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        public void onItemClick(View target, RingBackToneDTO data, int position, Pair[] transitions) {
            RingBackToneDTO dto = data;
            switch (target.getId()) {
                case R.id.tv_set_trending_stack_discover:
                    boolean isRtSupported = AppFeatureConfig.isRtSupported2();
                    CallerTuneSheet fragment = AppUtils.newPlayRuleFragment("Trending card", dto);
                    // The dialog listener drives dialogShowing and playback while the sheet is
                    // shown, and the post-result navigation afterwards.
                    fragment.listener = new TrendingDialogListener(TrendingStackHolder.this);
                    fragment.showIfNotPaused(fragmentManager);
                    break;

                case R.id.ib_play_trending_stack_discover:
                    // Any tap on play stops auto-scroll first, whether the press starts or stops a
                    // preview.
                    cancelTimers();
                    // The flag is set before startPreview, whose delayed runnable reads it; it is
                    // false only when the press stops the page already playing.
                    playing = !(player != null && player.isPlaying() && selectedIndex == position);
                    startPreview(dto, position);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A null context leaves both receivers registered.
     */
    public final void unregisterReceivers(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getReattachReceiver());
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getVisibilityReceiver());
        }
    }

    /**
     * An open dialog cancels the timers instead. The period is one second per page, and a single
     * page (1000 ms) never schedules. For example, 4 pages give a first move after 5000 ms and
     * then one every 4000 ms.
     */
    public final void scheduleAutoScroll(boolean newTimer) {
        if (dialogShowing) {
            cancelTimers();
            return;
        }

        if (pagerAdapter != null) {
            cancelTimers();
            long delay = pagerAdapter.getCount() * 1000;
            if (delay > 1000) {
                if (newTimer) {
                    autoScrollTimer = new Timer();
                    autoScrollTask = new AutoScrollTask();
                }
                autoScrollTimer.scheduleAtFixedRate(autoScrollTask, 5000, delay);
            }
        }
    }

    public class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. A playing preview stops auto-scroll entirely until
            // something reschedules it.
            if (player != null && player.isPlaying()) {
                cancelTimers();
            } else {
                if (context != null) {
                    ((Activity) context).runOnUiThread(() -> {
                        // The current item is read on the UI thread, and the move is posted again
                        // to run after pending UI work.
                        final int currentPosition = pager.getCurrentItem();
                        new android.os.Handler().post(() -> {
                            if (pager != null) {
                                // Arabic locale pages backwards
                                if (AppUtils.getDesiredApiLocale(BaselineApplication.instance.getApplicationContext()).contains("ar")) {
                                    // From page 0 it requests getCount(), which ViewPager clamps
                                    // to the last page, so the pager wraps to the end.
                                    pager.setCurrentItem(currentPosition > 0 ? currentPosition - 1 : pagerAdapter.getCount(), true);
                                } else {
                                    // Forward paging wraps to the first page; with 3 pages the
                                    // order is 0, 1, 2, 0.
                                    pager.setCurrentItem(currentPosition < (pagerAdapter.getCount() - 1) ? currentPosition + 1 : 0, true);
                                }
                            }
                        });
                    });
                }
            }
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // selectedIndex still points at the previously played page here, so its state is reset
            // before anything new starts.
            updateItemState(false, false, 0);

            if (visibleToUser) {
                startPlayback(true);

                Context context = TrendingStackHolder.this.context;
                // Autoplay needs the user preference, which defaults to true, the feature flag and
                // an earlier play press; it then previews the pager's current page and holds
                // auto-scroll.
                boolean playMusic = AppPreferences.getInstance().preferences.getBoolean("app_music_auto_play", true) && AppFeatureConfig.isAutoPlaySupported2();
                if (playMusic && playing) {
                    startPreview(pagerAdapter.getItem(pager.getCurrentItem()).dto, pager.getCurrentItem());
                    cancelTimers();
                }
            } else {
                cancelTimers();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // A user drag always stops auto-scroll.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                cancelTimers();
            }

            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                resumeAfterDrag = true;
                cancelTimers();
            } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                resumeAfterDrag = false;
                if (player != null && !player.isPlaying()) {
                    scheduleAutoScroll(true);
                }
            }

            scrollState = state;
        }
    }

    /**
     * On success the rating prompt runs first and its callback calls navigateHome(true). On
     * failure a HomeActivity host resumes auto-scroll, a logged-in user is sent to HomeActivity,
     * and any other case resumes auto-scroll.
     */
    public static void handleDialogResult(TrendingStackHolder outer, boolean success, String message) {
        if (success) {
            RatingManager ratingManager = new RatingManager(outer.context, () -> {
                outer.navigateHome(success);
            });
            ratingManager.showIfEligible();
        } else if (outer.context instanceof HomeActivity) {
            outer.scheduleAutoScroll(true);
        } else if (success && outer.context != null) {
            ((BaseActivity) outer.context).launchActivityChecked(HomeActivity.class, null, true, true);
        } else if (AppPreferences.getInstance().isLoggedIn()) {
            ((BaseActivity) outer.context).launchActivityChecked(HomeActivity.class, null, true, true);
        } else {
            outer.scheduleAutoScroll(true);
        }
    }
}
