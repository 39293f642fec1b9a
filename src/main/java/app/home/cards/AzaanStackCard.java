/*
 * Drives a paged card of ringback tones: it auto-scrolls pages on a Timer while nothing plays,
 * plays a tone's preview through the shared AudioPlayer when its play button is pressed, and opens
 * a set-caller bottom sheet from its set button. Page, scroll and player callbacks share the flags
 * visible, dialogShowing, playRequested and resumePending to decide whether to restart auto scroll
 * or stop playback. A press prepares audio only after a 200 ms Handler delay, so a hide or another
 * press can cancel it first. bindListeners must run before any player callback, because it creates
 * itemStates and registers the broadcast receivers.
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

import app.zendanix.tuneplans.SetCallerTuneBottomSheet;
import app.tone.client.core.config.AppFeatureConfig;
import app.player.AudioPlayer;
import app.player.state.PlaybackState;
import app.prefs.AppPreferences;
import app.rbt.activity.pager.TabFragmentPagerAdapter;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;
import app.ui.confirmation.RatingManager;
import app.ui.home.TrendingStackFragment;
import app.image.circle.AppUtils;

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

public class AzaanStackCard extends BaseCardHolder<List<RingBackToneDTO>> {

    public EnhancedWrapContentViewPager viewPager;
    public PageIndicator pageIndicator;
    public TabFragmentPagerAdapter<TrendingStackFragment> adapter;
    public FragmentManager fragmentManager;
    public AzaanPageListener pageListener;
    /**
     * visible is driven by VisibilityReceiver, dialogShowing by AzaanCardCallback, and
     * playRequested is set by the play button (false only when the press stops the item already playing).
     */
    public boolean visible = true, dialogShowing, playRequested = false, settling;
    public BroadcastReceiver destroyReceiver, visibilityReceiver;
    /**
     * The pending prepare posted by playItem. It is kept together with handler so that
     * cancelDelayedPlay and VisibilityReceiver can remove it before it runs.
     */
    public Runnable delayedPlay;
    /**
     * The Timer and its task are replaced together when scheduleAutoScroll gets createNew true. A
     * cancelled java.util.Timer cannot be scheduled again, and scheduleAutoScroll cancels before
     * scheduling, so each call shown here passes true.
     */
    public Timer timer;
    public TimerTask timerTask;
    public Handler handler;
    /**
     * This list is indexed by page position. updateItemState reads itemStates.get(selectedIndex),
     * so it needs an entry for every adapter page the user can play.
     */
    public List<PlaybackState> itemStates;
    public AudioPlayer player;
    public boolean resumePending;
    /**
     * A selectedIndex of -1 means no item has been chosen; updateItemState does nothing until
     * playItem stores a page position here.
     */
    public int selectedIndex = -1, scrollState;


    public TypedSharedElementCallback<RingBackToneDTO> itemListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        @SafeVarargs
        public final void onItemClick(View v, RingBackToneDTO item, int position, Pair<View, String>... sharedElements) {
            int pressedID = v.getId();
            if (pressedID == R.id.ib_play_trending_stack_discover) {
                cancelTimers();
                // A press requests playback unless it stops the item already playing. The delayed
                // prepare in playItem only runs while playRequested is true.
                playRequested = !(player != null && player.isPlaying() && selectedIndex == position);
                playItem(item, position);
            } else if (pressedID == R.id.tv_set_trending_stack_discover) {
                // AzaanCardCallback stops playback while the sheet is shown. When the sheet
                // closes, it clears dialogShowing and passes the result to handleLoginResult.
                SetCallerTuneBottomSheet bottomSheet = AppUtils.newCallerFragment("Azaan card", item);
                bottomSheet.setListener(new AzaanCardCallback(AzaanStackCard.this));
                bottomSheet.showIn(fragmentManager);
            }
        }
    };

    @Override
    public void bindListeners() {
        itemStates = new ArrayList<>();
        player = AudioPlayer.getInstance();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(getDestroyReceiver(), new IntentFilter("key:on-destroy"));
            LocalBroadcastManager.getInstance(context).registerReceiver(getVisibilityReceiver(), new IntentFilter("key:visibility-change-azan-stack"));
        }
    }

    @Override
    public void findViews() {
        BaselineApplication.instance.getLocaleManager();
        if (contentView != null) {
            viewPager = contentView.findViewById(R.id.viewpager_azaan_stack_discover);
            pageIndicator = contentView.findViewById(R.id.indicator_azaan_stack_discover);
        }
    }

    public AzaanStackCard(Context context, View contentView, View trending_card_title, View temp_loading, FragmentManager fragmentManager) {
        super(context, contentView, trending_card_title, temp_loading);
        this.fragmentManager = fragmentManager;
        this.adapter = new TabFragmentPagerAdapter<>(this.fragmentManager);
        pageListener = new AzaanPageListener();
        this.fragmentManager = fragmentManager;
    }

    public class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's background thread, so the page change is posted to the UI
            // thread. While audio plays, the timer is cancelled instead of skipping one tick.
            if (player == null || !player.isPlaying()) {
                if (context != null) {
                    ((Activity) context).runOnUiThread(() -> {
                        int position = viewPager.getCurrentItem();
                        new Handler().post(() -> {
                            if (viewPager != null) {
                                if (app.image.circle.AppUtils.getDesiredApiLocale(BaselineApplication.instance.getApplicationContext()).contains("ar")) {
                                    viewPager.setCurrentItem(position > 0 ? position - 1 : adapter.getCount(), true);
                                } else {
                                    // Left-to-right pages wrap forward. With 4 pages, position 3
                                    // goes to 0 and every other position steps up by one.
                                    viewPager.setCurrentItem(position < (adapter.getCount() - 1) ? position + 1 : 0, true);
                                }
                            }
                        });
                    });
                }
            } else {
                cancelTimers();
            }
        }
    }

    /**
     * Both objects are cancelled but not cleared; scheduleAutoScroll(true) replaces them.
     */
    public final void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    public AudioPlayer.PlayerCallback playerListener = new AudioPlayer.PlayerCallback() {
        @Override
        public void onPreparing() {
            // The selected item is marked as waiting, and auto scroll stops so the page does not
            // move away while the audio loads.
            updateItemState(false, true, 0);
            cancelTimers();
        }

        @Override
        public void onProgress(int position) {
            updateItemState(true, false, position);
            // If the card was hidden or a dialog opened after the prepare started, the progress
            // callback is where that playback gets stopped.
            if (!visible || dialogShowing) {
                setPlayback(false);
            }
            // The tone is recorded as a recent song only when the player reports a position equal
            // to 5.
            if(player!=null && player.getPosition()== 5L){
                RingBackToneDTO data = adapter.getItem(selectedIndex).dto;
                if(data!=null)
                BaselineApplication.instance.getConnector().addRecentSongWithTracking("Azaan card",
                        data.getId(), true, data);
            }
        }

        @Override
        public void onError() {
            refreshPlayback(AzaanStackCard.this);
        }

        @Override
        public void onRelease() {
            refreshPlayback(AzaanStackCard.this);
        }

        @Override
        public void onComplete() {
            refreshPlayback(AzaanStackCard.this);
        }
    };

    public class AzaanPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The previously selected item's state is reset before the new page may start playing.
            updateItemState(false, false, 0);
            if (visible) {
                setPlayback(true);
                // Auto play on swipe needs three things: the preference (default true), the
                // feature flag, and a play request still pending from an earlier press.
                if (AppPreferences.getInstance().preferences.getBoolean("app_music_auto_play", true)
                        && AppFeatureConfig.isAutoPlaySupported2() && playRequested) {
                    playItem(adapter.getItem(viewPager.getCurrentItem()).dto, viewPager.getCurrentItem());
                    cancelTimers();
                }
            } else {
                cancelTimers();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                cancelTimers();
            }
            // scrollState holds the previous state. A change from dragging to settling marks
            // settling. A change from settling to idle restarts auto scroll if nothing is playing.
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                settling = true;
                cancelTimers();
            } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                settling = false;
                if (player != null && !player.isPlaying()) {
                    scheduleAutoScroll(true);
                }
            }
            scrollState = state;
        }
    }

    /**
     * This runs after the player reports an error, a release or completion. Auto scroll resumes
     * only if resumePending is set, the card is visible and no dialog is open; otherwise the
     * timers stay cancelled.
     */
    public static void refreshPlayback(AzaanStackCard card) {
        card.updateItemState(false, false, 0);
        if (card.resumePending && card.visible && !card.dialogShowing) {
            card.scheduleAutoScroll(true);
        } else {
            card.cancelTimers();
        }
    }

    /**
     * The receiver is created lazily, so the instance that was registered is the same one later
     * unregistered.
     */
    public final BroadcastReceiver getDestroyReceiver() {
        if (destroyReceiver == null) {
            destroyReceiver = new DestroyReceiver(this);
        }
        return destroyReceiver;
    }

    public final BroadcastReceiver getVisibilityReceiver() {
        if (visibilityReceiver == null) {
            visibilityReceiver = new VisibilityReceiver(this);
        }
        return visibilityReceiver;
    }

    /**
     * Unregisters both receivers from LocalBroadcastManager; DestroyReceiver calls it on the
     * key:on-destroy broadcast.
     */
    public final void registerReceivers(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getDestroyReceiver());
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getVisibilityReceiver());
        }
    }

    /**
     * The player is released whatever play is. The play value only decides whether the timers are
     * cancelled, and it is stored in resumePending for refreshPlayback to read later.
     */
    public final void setPlayback(boolean play) {
        if (player == null) {
            player = AudioPlayer.getInstance();
        }
        if (!play) {
            cancelTimers();
        }
        resumePending = play;
        if (player.isPlaying()) {
            player.release();
        } else {
            try {
                player.release();
            } catch (Exception ignored) {

            }
        }
    }

    public final void playItem(RingBackToneDTO item, int position) {
        if (item == null || dialogShowing) return;
        if (player == null) {
            player = AudioPlayer.getInstance();
        }
        // Pressing the item that is already playing ends here, since the click handler has cleared
        // playRequested. The player is released, and resumePending stays true.
        if (player.isPlaying() && selectedIndex == position) {
            setPlayback(true);
            return;
        }
        resumePending = true;
        selectedIndex = position;
        // The listener is attached before the prepare, so every callback from this playback
        // reaches this card.
        player.listener = playerListener;
        player.sourceUrl = item.getPreviewStreamUrl();
        cancelDelayedPlay();
        delayedPlay = () -> {
            // This check runs 200 ms after the press. By then playRequested may have been cleared
            // by a hide. Without a network the flag is cleared, which also stops auto play on
            // later swipes.
            if ((player != null) && playRequested && app.image.circle.AppUtils.isNetworkAvailable()) {
                player.prepare(context);
            }else{
                playRequested = false;
            }
        };
        handler = new Handler();
        handler.postDelayed(delayedPlay, 200L);
    }

    public final void cancelDelayedPlay() {
        if (delayedPlay != null) {
            if (handler != null) {
                handler.removeCallbacks(delayedPlay);
                handler = null;
            }
            delayedPlay = null;
        }
    }

    public final void scheduleAutoScroll(boolean createNew) {
        if (dialogShowing) {
            cancelTimers();
            return;
        }
        if (adapter != null) {
            cancelTimers();
            // The period is 1000 ms per page. With 5 pages, the first step comes after 5000 ms and
            // then every 5000 ms. With a single page the period is 1000, which fails the check
            // below, so no timer starts.
            long period = 1000 * adapter.getCount();
            if (period > 1000) {
                if (createNew) {
                    timer = new Timer();
                    timerTask = new AutoScrollTask();
                }
                timer.scheduleAtFixedRate(timerTask, 5000L, period);
            }
        }
    }

    /**
     * Forwards a page selection and restarts auto scroll when nothing was requested to play.
     */
    public void onPageChanged(int position) {
        // After forwarding the selection, auto scroll restarts only when the card is visible and
        // no play was requested.
        pageListener.onPageSelected(position);
        if (visible && !playRequested) {
            scheduleAutoScroll(true);
        }
    }

    public final void updateItemState(boolean playing, boolean wait, int duration) {
        // Out-of-range or unset indexes are ignored. index carries the playback position, or 0
        // while the item waits for preparation.
        if (selectedIndex > -1 && selectedIndex < adapter.getCount()) {
            PlaybackState state = itemStates.get(selectedIndex);
            state.active = playing;
            state.locked = wait;
            state.index = wait ? 0 : duration;
            adapter.getItem(selectedIndex).updatePlayState();
        }
    }

    /**
     * On success, the routing waits for the rating prompt's completion callback. On failure it
     * runs at once. Inside HomeActivity, auto scroll restarts. Outside it, a success or a
     * logged-in user is sent to HomeActivity.
     */
    public static void handleLoginResult(AzaanStackCard stackCard, boolean success, String message) {
        if (success) {
            RatingManager manager = new RatingManager(stackCard.context, () -> {
                if (stackCard.context instanceof HomeActivity) {
                    //simply reactive self
                    stackCard.scheduleAutoScroll(true);
                } else if (success && stackCard.context != null) {
                    ((BaseActivity) stackCard.context).launchActivityChecked(HomeActivity.class, null, true, true);
                } else if (AppPreferences.getInstance().isLoggedIn()) {
                    ((BaseActivity) stackCard.context).launchActivityChecked(HomeActivity.class, null, true, true);
                } else {
                    stackCard.scheduleAutoScroll(true);
                }
            });
            manager.showIfEligible();
        } else {
            Context context = stackCard.context;
            if (context instanceof HomeActivity) {
                stackCard.scheduleAutoScroll(true);
            } else if (success && context != null) {
                ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);
            } else if (AppPreferences.getInstance().isLoggedIn()) {
                ((BaseActivity) stackCard.context).launchActivityChecked(HomeActivity.class, null, true, true);
            } else {
                stackCard.scheduleAutoScroll(true);
            }
        }
    }

}
