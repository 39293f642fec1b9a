/*
 * Runs the pre-buy preview screen: a pager of track cards, a preview audio player, a video tab, a
 * cut editor and paged loading of more tracks. Setup runs in order: onAttach binds the host
 * callbacks, initArguments reads the bundle, bindViews finds the views, and initView fills the
 * adapter and selects the starting page after 200 ms. From then on, pageChangeListener is the
 * central path: each selected page stops the old preview, schedules the new one, updates texts,
 * buttons, the video id and the cut editor, and may request the next page. A transparent
 * dummyPager mirrors trackPager and forwards its touches to it. The two position fields keep the
 * pagers in step, and isPlaying gates every delayed playback start.
 */
package app.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.image.circle.AppUtils;
import app.analytics.DefaultAnalyticsTracker;
import app.activity.adapter.TransparentPagerAdapter;
import app.rbt.activity.pager.TabFragmentPagerAdapter;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.zendanix.tuneplans.CallerTuneSheet;
import app.zendanix.tuneplans.CallerTunePlansFragment2;
import app.zendanix.tuneplans.RbtToUdpBottomSheet;
import app.ui.confirmation.RatingManager;
import app.dialog.DialogHelper;
import app.ui.callback.ValueDialogListener;
import app.player.AudioPlayer.PlayerCallback;
import app.ui.base3.BaseFragment;
import app.ui.BoundsListener;
import app.ui.DialogCallback;
import app.image.circle.AppState;
import app.image.circle.PrebuyPageOffsetListener;
import app.swipe.wheel.PreviewController;
import app.core.ui.shared.preview.listener.ChipClickListener;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.util.AudioPlayerVisualizer;
import com.vallevel.rbt.baseline.util.customview.CustomYouTubePlayerView;
import com.vallevel.rbt.baseline.util.cut.ruler.CircularSeekBar;
import com.vallevel.rbt.baseline.util.cut.ruler.WheelRulerView;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.EnhancedWrapContentViewPager;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.du.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PreBuyAudioFragment extends BaseFragment
{
	/**
	 * Taken from the host context in onAttach; the share button passes it the clicked view, the
	 * current tone and the position.
	 */
	public BaseFragment.ItemBinder<BaseFragment, RingBackToneDTO> itemBinder;
	/**
	 * Host callback, also taken from the context in onAttach; told the tone id of each newly
	 * selected page.
	 */
	public TrackChangeCallback trackChangeCallback;
	public AppCompatTextView audioArtistText;
	public AppCompatTextView audioTrackText;
	public AppCompatTextView videoArtistText;
	public AppCompatTextView videoTrackText;
	public AppCompatTextView editButton;
	public AppCompatTextView setButton;
	public AppCompatTextView shareButton;
	public TextView setCutButton;
	public AppCompatTextView setVideoButton;
	/**
	 * Read from the arguments and passed on to analytics, recent-song tracking and the caller tune
	 * sheet.
	 */
	public String callerSource;
	/**
	 * Holds the initial tones; initView reads it without a null check, so the arguments must carry
	 * it.
	 */
	public ListItem listItem;
	/**
	 * Holds one PreBuyCardFragment per tone; its count drives button states, dummy pager size and
	 * pagination.
	 */
	public TabFragmentPagerAdapter<PreBuyCardFragment> trackAdapter;
	/**
	 * Transparent pager with the same page count as trackPager; it takes the touches and forwards
	 * them to trackPager.
	 */
	public ViewPager dummyPager;
	/**
	 * Id of the selected chip; a scheduled audio preview only starts while this equals the music
	 * chip id.
	 */
	public int selectedChipId;
	/**
	 * Playback intent flag: cleared on pause, on a stop from the play button, on the video tab and
	 * when the confirm sheet shows. The delayed prepare and autoAdvance both check it, so clearing
	 * it cancels pending starts.
	 */
	public boolean isPlaying = true;
	public WheelRulerView cutRuler;
	/**
	 * Checked on page selection: 2 sizes the cut window at 3000 ms, any other value at 30000 ms.
	 */
	public int rulerMode = 0;
	/**
	 * Cut step mode: 1 uses a 30 s window and 30-line ruler jumps, other values use a 3 s window
	 * and 5-line jumps.
	 */
	public int cutMode = 1;
	public AudioPlayerVisualizer visualizer;
	/**
	 * Starting page from the arguments; both position trackers start from it, so the pagers agree
	 * before any scroll.
	 */
	public int initialPosition;
	/**
	 * True only when pagination is enabled and there is a chart id or a full search query and type
	 * to page through.
	 */
	public boolean canLoadMore;
	/**
	 * Set once the server total is reached or any load fails; after that, no page requests are
	 * made.
	 */
	public boolean reachedEnd;
	/**
	 * Set by every loader before its request and cleared by appendTracks or onLoadFailed, so only
	 * one page request is in flight.
	 */
	public boolean isLoading;
	/**
	 * Adapter count at the last request; the same offset is not requested twice while the count is
	 * unchanged.
	 */
	public int lastLoadedCount;
	/**
	 * Direction used after a preview completes: 1 moves to the next card, any other value to the
	 * previous one.
	 */
	public int autoAdvanceMode = 1;
	/**
	 * Distance from the end that triggers a page load. With 10 cards and threshold 2, selecting
	 * index 7 loads, since 7 + 1 >= 10 - 2.
	 */
	public int preloadThreshold = 2;
	public String searchQuery;
	public String searchType;
	public AppCompatImageView blurImage;
	public AppCompatImageView gradientImage;
	public ViewGroup audioParent;
	public ViewGroup controlLayout;
	public ViewGroup videoParent;
	public ViewGroup audioBlurLayout;
	public ViewGroup blurImageLayout;
	public BlurView blurViewAudio;
	public YouTubePlayerView youTubePlayer;
	public View decorView;
	/**
	 * Video id taken from the current tone's link on each page selection; it is null when the tone
	 * has no link, and playPreview skips null or empty ids.
	 */
	public String youtubeVideoId;
	/**
	 * When non-empty, this takes precedence over the search fields as the pagination source.
	 */
	public String chartId;
	/**
	 * Picks which loader serves the chart: free tunes, recommendation, daily playlist, or the
	 * plain chart call for anything else.
	 */
	public String chartType;
	public EnhancedWrapContentViewPager trackPager;
	public ContentLoadingProgressBar playerProgress;
	public ContentLoadingProgressBar controlContainerProgress;
	public AppCompatImageButton backButton;
	public AppCompatImageButton playControlButton;
	public AppCompatImageButton previousButton;
	public AppCompatImageButton nextControlButton;
	public AppCompatImageButton shuffleButton;
	public Chip musicChip;
	public Chip videoChip;
	/**
	 * Cross-fade between a black layer and a white bottom gradient; it runs forward for the music
	 * tab and in reverse for the video tab.
	 */
	public TransitionDrawable transitionDrawable;
	/**
	 * Created once, not cancelable, on the first playlist dialog, and shown while the playlist
	 * request runs.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Cut editor layout owned by the host PreBuyActivity; while it is null, the cut fields below
	 * stay unset.
	 */
	public View cutView;
	public ImageView blurredBackground;
	public ImageView cutTrackPicture;
	public TextView cutTrackName;
	public TextView cutArtistName;
	public ContentLoadingProgressBar cutPlayProgress;
	public CircularSeekBar cutSeekBar;
	public ProgressBar cutProgressBar;
	public ViewGroup cutBlurRoot;
	public BlurView cutBlurView;
	public ImageView cutPrevButton;
	public ImageView cutNextButton;
	public ImageView cutPlayButton;
	public AppCompatImageView cutCloseButton;
	/**
	 * Tone of the last selected page that had one; the cut editor and the set-cut button act on
	 * it.
	 */
	public RingBackToneDTO currentTone;
	/**
	 * Created in initView and released in onPause and closeCutView.
	 */
	public PreviewController previewController;
	/**
	 * Duration used to size the cut controls. With the default 200000 ms and a 30 s window, the
	 * seek bar max is 170000, the wheel bar max is 30000 and the ruler spans 200 seconds.
	 */
	public int trackDurationMs = 200000;
	/**
	 * Index reported by trackPager's listener; the dummy listener compares against it so
	 * trackPager is not moved to the page it already shows.
	 */
	public int currentPosition;
	/**
	 * Index reported by the dummy pager's listener; trackPager's listener compares against it
	 * before moving the dummy.
	 */
	public int lastPagerPosition;
	public Handler handler;
	/**
	 * Deferred prepare of the card preview; playTrack replaces it on each call, and onPause
	 * cancels it.
	 */
	public Runnable previewRunnable;
	public Handler cutHandler;
	/**
	 * Deferred autoAdvance scheduled when a card preview completes; each completion cancels the
	 * previous one first.
	 */
	public Runnable cutRunnable;
	/**
	 * True while the cut editor is open; the ruler skip buttons do nothing otherwise.
	 */
	public boolean isCutMode = false;
	/**
	 * Gets the set button's on-screen bounds once; the layout observer clears it after the first
	 * report.
	 */
	public BoundsListener layoutListener;
	/**
	 * Chooses which host method hears about track changes: onPreviewTrackChanged when true,
	 * onTrackChanged when false.
	 */
	public boolean usePreviewRecommendation;
	/**
	 * Video start offset in seconds. It is reset to 0 on each page selection, and while it is 0
	 * pausePreview does nothing and the video chip loads the video instead of resuming it.
	 */
	public float startPosition;
	/**
	 * Player that receives loadVideo, play and pause; each of those calls is skipped while it is
	 * null.
	 */
	public YouTubePlayer videoPlayer;
	/**
	 * Set after the progress listener is added to the YouTube view, so later page selections do
	 * not add another.
	 */
	private boolean playerListenerAdded;
	public CustomYouTubePlayerView youtubePlayerView;
	/**
	 * Referrer from the arguments, passed to the caller tune sheet.
	 */
	public ServerSyncRequestDto.UTMReferrerDTO utmReferrer;

	/**
	 * Must be set before the first layout pass to receive the set button bounds; it is cleared
	 * after one report.
	 */
	public void setLayoutListener(BoundsListener layoutListener)
	{
		this.layoutListener = layoutListener;
	}

	/**
	 * Releases the YouTube view and stops the visualizer. Any exception, including one from a null
	 * visualizer, is printed and swallowed, so teardown continues.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try {
			if (this.youTubePlayer != null)
			{
				this.youTubePlayer.release();
			}
			this.visualizer.stopVisualizer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears isPlaying first, so a prepare or autoAdvance that is already posted finds playback
	 * off. It then cancels the pending prepare, stops audio, pauses any started video and releases
	 * the preview controller.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		isPlaying = false;
		if (this.previewRunnable != null)
		{
			if (this.handler != null)
			{
				this.handler.removeCallbacks(this.previewRunnable);
				this.handler = null;
			}

			this.previewRunnable = null;
		}

		this.stopPreviewIfPlaying();
		pausePreview();
		if (this.previewController != null)
		{
			this.previewController.release();
		}
	}

	/**
	 * Leaves full screen and loads the current video at startPosition; it does nothing without a
	 * player or with an empty id.
	 */
	public final void playPreview()
	{
		if (this.videoPlayer != null && !TextUtils.isEmpty(this.youtubeVideoId)){
			if (this.youTubePlayer != null){
				this.youTubePlayer.exitFullScreen();
			}
			this.videoPlayer.loadVideo(this.youtubeVideoId, this.startPosition);
		}
	}

	/**
	 * Pauses only a video that has a start offset above 0.
	 */
	public void pausePreview()
	{
		if (this.videoPlayer != null && this.startPosition > 0.0f)
		{
			this.videoPlayer.pause();
		}
	}

	/**
	 * Posted 200 ms after a preview completes. It moves only if nothing is playing and isPlaying
	 * is still true, so a user stop within that delay cancels the move.
	 */
	public void autoAdvance()
	{
		if (isDetached() || isRemoving())
		{
			return;
		}

		if (!getManager().isPlaying() && isPlaying)
		{
			if (this.autoAdvanceMode == 1)
			{
				this.nextTrack();
			}
			else
			{
				this.previousTrack();
			}
		}
	}

	/**
	 * Scrolls one card forward with animation; pageChangeListener then plays the new card. At the
	 * last index, count - 1, nothing happens.
	 */
	public final void nextTrack()
	{
		if (this.trackPager == null)
		{
			return;
		}

		final int currentItem = this.trackPager.getCurrentItem();
		if (currentItem < this.trackAdapter.getCount() - 1)
		{
			this.trackPager.setCurrentItem(currentItem + 1, true);
		}
	}

	/**
	 * Scrolls one card back with animation; at index 0 nothing happens.
	 */
	public final void previousTrack()
	{
		if (this.trackPager == null)
		{
			return;
		}

		final int currentItem = this.trackPager.getCurrentItem();
		if (currentItem > 0)
		{
			this.trackPager.setCurrentItem(currentItem - 1, true);
		}
	}

	/**
	 * Disables next on the last card. With 5 cards, index 4 disables it; with an empty adapter,
	 * count - 1 is -1, so index 0 disables it too.
	 */
	public final void updateNextButton()
	{
		if (this.trackPager == null)
		{
			return;
		}

		if (this.trackPager.getCurrentItem() >= this.trackAdapter.getCount() - 1)
		{
			this.setButtonEnabled(this.nextControlButton, false);
		}
		else
		{
			this.setButtonEnabled(this.nextControlButton, true);
		}
	}

	/**
	 * Disables previous on index 0 and enables it on every later card.
	 */
	public final void updatePreviousButton()
	{
		if (this.trackPager == null)
		{
			return;
		}

		if (this.trackPager.getCurrentItem() <= 0)
		{
			this.setButtonEnabled(this.previousButton, false);
		}
		else
		{
			this.setButtonEnabled(this.previousButton, true);
		}
	}

	/**
	 * Shows the audio views and the dummy pager and hides video. It also sets selectedChipId to
	 * the music chip, which lets the delayed audio prepare run again.
	 */
	public final void selectMusicTab()
	{
		this.styleChip(this.musicChip, true);
		this.styleChip(this.videoChip, false);
		this.selectedChipId = this.musicChip.getId();
		this.hideView(this.videoParent);
		this.showViewAnimated(this.audioParent);
		this.showViewAnimated(this.audioBlurLayout);
		this.showViewAnimated(this.dummyPager);
		if (this.transitionDrawable != null)
		{
			this.transitionDrawable.startTransition(300);
		}
	}

	/**
	 * Swaps the play button for the spinner while a preview loads, and refreshes both skip buttons
	 * for the current page.
	 */
	public final void showLoadingState()
	{
		this.playerProgress.setVisibility(View.VISIBLE);
		this.playControlButton.setVisibility(View.INVISIBLE);
		this.updatePreviousButton();
		this.updateNextButton();
	}

	/**
	 * Puts back the play icon and hides the spinner; it is skipped once the fragment is detached
	 * or being removed.
	 */
	public final void showPlayButton()
	{
		if (this.isDetached() || this.isRemoving())
		{
			return;
		}

		this.playerProgress.setVisibility(View.INVISIBLE);
		this.playControlButton.setVisibility(View.VISIBLE);
		this.playControlButton.setImageResource(R.drawable.ic_play_accent_24dp);
	}

	/**
	 * Returns true only if a preview was playing and has now been released. Otherwise it just
	 * restores the play button, so the play control can use the result as a toggle.
	 */
	public final boolean stopPreviewIfPlaying()
	{
		if (this.getManager().isPlaying())
		{
			this.visualizer.stopVisualizer();
			this.getManager().release();
			return true;
		}

		try
		{
			this.showPlayButton();
		}
		catch (Exception ignored)
		{
			// ignored
		}

		return false;
	}

	/**
	 * With true, it does the one-time pager setup: transformer, overlap margin, listener and
	 * adapter. With false, it refreshes after cards were added and sets the offscreen limit to the
	 * card count, so every card fragment stays created.
	 */
	public final void initTrackPager(boolean isTransformation)
	{
		if (this.trackAdapter == null)
		{
			this.trackAdapter = new TabFragmentPagerAdapter<>(this.getChildFragmentManager());
		}

		if (isTransformation)
		{
			this.trackPager.setPageTransformer(false, new PrebuyPageOffsetListener(attachedContext));
			// The negative margin makes neighbouring cards overlap the current one by the
			// card-difference dimension.
			this.trackPager.setPageMargin((int) -getResources().getDimension(R.dimen.track_aud_card_difference));
			this.trackPager.addOnPageChangeListener(this.pageChangeListener);
			this.trackPager.setAdapter(this.trackAdapter);
			this.trackPager.refreshLayout();
		}
		else
		{
			this.trackAdapter.notifyDataSetChanged();
			this.trackPager.setOffscreenPageLimit(this.trackAdapter.getCount());
		}
	}

	/**
	 * Rebuilds the transparent adapter with the same page count as trackAdapter. Listeners are
	 * attached only when asked, so later refreshes do not add duplicates.
	 */
	public final void setupDummyPager(boolean attachListeners)
	{
		final TabFragmentPagerAdapter<PreBuyCardFragment> adapter = this.trackAdapter;
		if (adapter == null)
		{
			return;
		}

		final int count = adapter.getCount();
		if (attachListeners)
		{
			this.dummyPager.addOnPageChangeListener(this.dummyPageChangeListener);
			// Touches on the dummy pager are rescaled and passed to trackPager, so both pagers
			// scroll together.
			this.dummyPager.setOnTouchListener(new ForwardingTouchListener(this.trackPager));
		}

		this.dummyPager.setAdapter(new TransparentPagerAdapter(attachedContext, count));
		this.dummyPager.setOffscreenPageLimit(count);
	}

	/**
	 * Wraps each tone in a card and appends it, then refreshes both pagers. The end is reached
	 * once the adapter holds at least the server total: with a total of 25, 20 cards still allows
	 * loading, while 30 cards marks the end. isLoading is cleared even when the adapter is null.
	 */
	public static void appendTracks(PreBuyAudioFragment fragment, int totalItemCount, List items)
	{
		if (!fragment.isAdded())
		{
			return;
		}

		if (fragment.trackAdapter != null)
		{
			final ArrayList<PreBuyCardFragment> list = new ArrayList<>(items.size());
			for (RingBackToneDTO tone : (List<RingBackToneDTO>) items)
			{
				list.add(PreBuyCardFragment.newInstance(tone));
			}

			fragment.trackAdapter.addAll(list);
			fragment.initTrackPager(false);
			fragment.setupDummyPager(false);
			// The new dummy adapter resets its position, so it is moved back onto trackPager's
			// current card without animation.
			fragment.dummyPager.setCurrentItem(fragment.trackPager.getCurrentItem(), false);
			if (totalItemCount <= fragment.trackAdapter.getCount())
			{
				fragment.reachedEnd = true;
			}
		}

		fragment.isLoading = false;
	}

	/**
	 * The host must implement both ItemBinder and TrackChangeCallback; otherwise attaching fails
	 * with IllegalFragmentBindingException.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			this.itemBinder = (BaseFragment.ItemBinder) context;
			this.trackChangeCallback = (TrackChangeCallback) context;
		}
		catch (ClassCastException e)
		{
			AppState.log();
			throw new IllegalFragmentBindingException("Must implement AdapterInternalCallback and TrackChangeCallback");
		}
	}

	/**
	 * A null bundle leaves every argument field at its default; canLoadMore is still computed
	 * afterwards.
	 */
	@Override
	public void initArguments(Bundle arguments)
	{
		if (arguments != null)
		{
			this.callerSource = arguments.getString("key:intent-caller-source", null);
			this.listItem = (ListItem) arguments.getSerializable("key:data-list-item");
			this.initialPosition = arguments.getInt("key:data-item-position");
			this.lastPagerPosition = this.initialPosition;
			this.currentPosition = this.initialPosition;
			this.chartId = arguments.getString("key:data-chart-id", null);
			this.chartType = arguments.getString("key:data-chart-type", null);
			this.searchQuery = arguments.getString("key:search-query", null);
			this.searchType = arguments.getString("key:search-type", null);
			// Preview-recommendation mode needs the feature flag and must not come from a preview
			// recommendation already.
			this.usePreviewRecommendation = AppFeatureConfig.isPreBuyPreviewRecommendationSupported2() && !arguments.getBoolean("key:via_prebuy_preview_recommendation", false);
			if (arguments.containsKey("key:intent-utm-referrer"))
			{
				this.utmReferrer = (ServerSyncRequestDto.UTMReferrerDTO)arguments.getSerializable("key:intent-utm-referrer");
			}
		}

		// The && binds tighter than the ||, so a chart id alone, or a query plus a type, makes
		// paging possible. Either way the feature flag must also be on.
		this.canLoadMore = AppFeatureConfig.isPreBuyPaginationSupported2()
		                   && (!TextUtils.isEmpty(this.chartId) || !TextUtils.isEmpty(this.searchQuery) && !TextUtils.isEmpty(this.searchType));
	}

	/**
	 * Finds every view, wires the click handlers, and takes the cut editor views from the host's
	 * cut layout. It then builds the gradient and starts on the music tab.
	 */
	@Override
	public void bindViews(View view)
	{
		this.blurImage = view.findViewById(R.id.iv_blur_aud_track);
		this.audioParent = view.findViewById(R.id.layout_parent_audio);
		this.audioBlurLayout = view.findViewById(R.id.layout_blur_aud_track);
		this.videoParent = view.findViewById(R.id.layout_parent_video);
		this.blurImageLayout = view.findViewById(R.id.layout_blur_img_aud_track);
		this.blurViewAudio = view.findViewById(R.id.blur_view_aud_track);
		this.trackPager = view.findViewById(R.id.pager_aud_track);
		this.dummyPager = view.findViewById(R.id.pager_aud_track_dummy);
		this.audioArtistText = view.findViewById(R.id.tv_artist_prebuy_aud_track);
		this.audioTrackText = view.findViewById(R.id.tv_track_prebuy_aud_track);
		this.videoArtistText = view.findViewById(R.id.tv_artist_prebuy_vid_track);
		this.videoTrackText = view.findViewById(R.id.tv_track_prebuy_vid_track);
		this.editButton = view.findViewById(R.id.tv_edit_prebuy_aud_track);
		// Kept hidden until a page selection finds the tone editable.
		this.editButton.setVisibility(View.GONE);
		this.setButton = view.findViewById(R.id.tv_set_prebuy_aud_track);
		this.shareButton = view.findViewById(R.id.tv_share_prebuy_aud_track);

		this.controlContainerProgress = view.findViewById(R.id.progress_container_control_aud_track);
		this.playerProgress = view.findViewById(R.id.progress_player_control_aud_track);
		this.controlLayout = view.findViewById(R.id.layout_control_aud_track);
		this.previousButton = view.findViewById(R.id.ib_previous_control_aud_track);
		this.playControlButton = view.findViewById(R.id.ib_play_control_aud_track);
		this.nextControlButton = view.findViewById(R.id.ib_next_control_aud_track);
		this.shuffleButton = view.findViewById(R.id.ib_shuffle_aud_track);
		// The shuffle (UDP) button is shown only when UDP is supported; its click handler checks
		// the flag again.
		if (AppFeatureConfig.isUdpSupported2()){
			this.shuffleButton.setVisibility(View.VISIBLE);
		}else {
			this.shuffleButton.setVisibility(View.GONE);
		}
		this.backButton = view.findViewById(R.id.btn_iv_prebuy_back);
		this.musicChip = view.findViewById(R.id.chip_prebuy_music);
		this.videoChip = view.findViewById(R.id.chip_prebuy_video);

		this.youtubePlayerView = view.findViewById(R.id.youtube_player_view_pre_buy);
		if (youtubePlayerView != null) {
			this.youTubePlayer = youtubePlayerView.getmYouTubePlayerView();
		}
		// The video area starts hidden because the screen opens on the music tab.
		this.videoParent.setVisibility(View.GONE);
		this.setVideoButton = view.findViewById(R.id.tv_set_prebuy_vid_track);

		LinearLayout.LayoutParams setBtnLayoutPara = (LinearLayout.LayoutParams)setButton.getLayoutParams();
		// Reports the set button's visible rect after the first layout, once. The global call
		// overwrites the local one, so the listener always gets global coordinates.
		setButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			final Rect _view_rect = new Rect();
			setButton.getLocalVisibleRect(_view_rect);
			setButton.getGlobalVisibleRect(_view_rect);
			if (layoutListener != null) layoutListener.onBoundsChanged(_view_rect.left,
			     _view_rect.top, _view_rect.right, _view_rect.bottom);
			layoutListener = null;
		});

		this.backButton.setOnClickListener(this.buttonClickListener);
		this.editButton.setOnClickListener(this.buttonClickListener);
		this.setButton.setOnClickListener(this.buttonClickListener);
		this.shareButton.setOnClickListener(this.buttonClickListener);
		this.shuffleButton.setOnClickListener(this.buttonClickListener);
		this.previousButton.setOnClickListener(this.buttonClickListener);
		this.playControlButton.setOnClickListener(this.buttonClickListener);
		this.nextControlButton.setOnClickListener(this.buttonClickListener);
		this.musicChip.setOnChipClickListener(this.chipClickListener);
		this.videoChip.setOnChipClickListener(this.chipClickListener);

		this.setVideoButton.setOnClickListener(this.buttonClickListener);
		this.visualizer = view.findViewById(R.id.visualizer_view);
		this.decorView = this.getHostActivity().getWindow().getDecorView();
		this.gradientImage = view.findViewById(R.id.iv_gradient_aud_track);

		// initialize cut view
		this.cutView = ((PreBuyActivity)this.getHostActivity()).getCutLayout();
		if (this.cutView != null)
		{
			this.cutCloseButton = this.cutView.findViewById(R.id.cut_close_btn);
			this.cutCloseButton.setOnClickListener(this.buttonClickListener);
			this.cutSeekBar = this.cutView.findViewById(R.id.circularSeekBar);
			this.cutRuler = this.cutView.findViewById(R.id.wheel_view);
			this.cutProgressBar = this.cutView.findViewById(R.id.wheel_progress_bar);
			this.blurredBackground = this.cutView.findViewById(R.id.background_picture_blured);
			this.cutTrackName = this.cutView.findViewById(R.id.track_name2);
			this.cutArtistName = this.cutView.findViewById(R.id.artist_name2);
			this.cutTrackPicture = this.cutView.findViewById(R.id.track_picture);
			this.cutBlurRoot = this.cutView.findViewById(R.id.blur_view_root);
			this.cutBlurView = this.cutView.findViewById(R.id.blurView);
			this.cutPrevButton = this.cutView.findViewById(R.id.prev_button);
			this.cutNextButton = this.cutView.findViewById(R.id.next_button);
			this.cutPlayButton = this.cutView.findViewById(R.id.iv_play_cut);
			this.cutPlayProgress = this.cutView.findViewById(R.id.progress_play_cut);
			this.setCutButton = this.cutView.findViewById(R.id.tv_set_cut);
			this.setCutButton.setOnClickListener(this.buttonClickListener);
		}

		// prepare the drawable for the gradient
		final Drawable[] colors = new Drawable[2];
		final ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(ContextCompat.getColor(this.attachedContext, R.color.black));
		colors[0] = colorDrawable;
		colors[1] = AppUtils.getDrawableCompat(R.drawable.bg_prebuy_bottom_gradient_white, this.getActivity());
		this.transitionDrawable = new TransitionDrawable(colors);
		this.transitionDrawable.setCrossFadeEnabled(true);
		this.gradientImage.setImageDrawable(this.transitionDrawable);
		// Sets selectedChipId to the music chip before any page is selected, which the delayed
		// prepare in playTrack requires.
		this.selectMusicTab();
		this.transitionDrawable.startTransition(300);
	}

	@Override
	public void initData()
	{
	}

	/**
	 * Sets up both blur views and the pager, adds a card per ringback tone, then sizes the dummy
	 * pager with listeners. The starting page is selected after a 200 ms delay.
	 */
	@Override
	public void initView(final View view)
	{
		this.previewController = new PreviewController(this.getHostActivity());
		this.blurViewAudio.setupWith(this.blurImageLayout)
			.setFrameClearDrawable(this.decorView.getBackground())
			.setBlurAlgorithm(new RenderScriptBlur(this.attachedContext))
			.setBlurRadius(5.0F)
			.setHasFixedTransformationMatrix(true);
		// Uses the cut views found in bindViews, so the host's cut layout must exist at this
		// point.
		this.cutBlurView.setupWith(this.cutBlurRoot)
			.setFrameClearDrawable(this.decorView.getBackground())
			.setBlurAlgorithm(new RenderScriptBlur(this.attachedContext))
			.setBlurRadius(15.0F)
			.setHasFixedTransformationMatrix(true);
		// The one-time setup comes first; the refresh call after the cards are added updates the
		// count and the offscreen limit.
		this.initTrackPager(true);
		this.showLoadingState();
		this.controlContainerProgress.setVisibility(View.VISIBLE);
		this.controlLayout.setVisibility(View.INVISIBLE);
		for (RingBackToneDTO tone : this.listItem.getFilteredItems(APIRequestParameters.EMode.RINGBACK))
		{
			this.trackAdapter.addFragment((String) null, PreBuyCardFragment.newInstance(tone));
		}

		this.initTrackPager(false);
		this.setupDummyPager(true);
		// setCurrentItem to the page already shown, such as index 0, fires no selection event, so
		// onPageSelected is called directly to play and bind the first card. The card image also
		// gets the shared transition name when the host supports transitions.
		this.trackPager.postDelayed(() ->
		{
			this.trackPager.setCurrentItem(this.initialPosition, false);
			this.pageChangeListener.onPageSelected(this.initialPosition);
			if (this.getHostActivity().isTransitionSupported())
			{
				ViewCompat.setTransitionName(this.trackAdapter.getItem(this.initialPosition).previewImage, "transitionImage");
			}
		}, 200L);
		// Controls become visible at once, before the delayed page selection runs.
		this.controlContainerProgress.setVisibility(View.INVISIBLE);
		this.controlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Records the dummy pager's position, and on a new selection moves trackPager with animation
	 * unless trackPager already shows that page.
	 */
	public ViewPager.OnPageChangeListener dummyPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			lastPagerPosition = position;
		}

		@Override
		public void onPageSelected(int position)
		{
			lastPagerPosition = position;
			if (currentPosition != position)
			{
				trackPager.setCurrentItem(position, true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// empty method body
		}
	};

	/**
	 * Drives a page change: re-syncs the dummy pager, updates buttons, plays and describes the new
	 * card and prepares the video id and cut editor. It then requests the next page when near the
	 * end and notifies the host.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			currentPosition = position;
		}

		@Override
		public void onPageSelected(int position)
		{
			currentPosition = position;
			// Moves the dummy without animation only when it is elsewhere; together with the
			// dummy's own check, this stops the two pagers from echoing the change back and forth.
			if (PreBuyAudioFragment.this.lastPagerPosition != position)
			{
				PreBuyAudioFragment.this.dummyPager.setCurrentItem(position, false);
			}

			if (PreBuyAudioFragment.this.trackAdapter != null)
			{
				updatePreviousButton();
				updateNextButton();

				final PreBuyCardFragment fragment = PreBuyAudioFragment.this.trackAdapter.getItem(position);
				final RingBackToneDTO tone = fragment != null ? fragment.ringBackTone : null;
				// A card without a tone stops autoplay and steps back one card.
				if (tone == null)
				{
					isPlaying = false;
					previousTrack();
				}
				else
				{
					PreBuyAudioFragment.this.currentTone = tone;

					// Share is offered only when the feature is on, the connector allows sharing
					// and the tone is not free.
					if (AppFeatureConfig.isShareContentSupported2() && BaselineApplication.instance.getConnector().isShareEnabled() && !tone.isFree())
					{
						PreBuyAudioFragment.this.shareButton.setVisibility(View.VISIBLE);
					}
					else
					{
						PreBuyAudioFragment.this.shareButton.setVisibility(View.GONE);
					}
					// Read before playback starts; setItemPlaying uses it to show the selected
					// marker when the tone is in the connector's priority list.
					boolean isCurrent = BaselineApplication.instance.getConnector().isInPriorityList(tone.getId());
					PreBuyAudioFragment.this.playTrack(fragment);
					if (PreBuyAudioFragment.this.isAdded() && !PreBuyAudioFragment.this.isRemoving())
					{
						final RingBackToneDTO track = fragment.ringBackTone;
						if (track != null)
						{
							AppUtils.loadAlbumArt(PreBuyAudioFragment.this.blurImage, track.getPrimaryImage(),
							                      AppConstant.thumbnailSize);
						}
					}

					PreBuyAudioFragment.this.bindTrackInfo(fragment);
					// Shows this card's marker by isCurrent and hides the marker on the cards
					// directly before and after it.
					PreBuyAudioFragment.this.setItemPlaying(position, isCurrent, fragment);
					// The video chip is shown only for tones that have a video link.
					PreBuyAudioFragment.this.videoChip.setVisibility( !TextUtils.isEmpty(tone.getYoutubeLink()) ? View.VISIBLE : View.GONE);
					// Reset so a new video starts from the beginning, and so pausePreview and the
					// chip handler treat it as not yet started.
					PreBuyAudioFragment.this.startPosition =  0.0f ;
					// extract the video id from the YouTube link
					{
						// Tried in order after the host prefix is removed, and the first pattern
						// to match supplies group 1. The patterns cover a query v or vi parameter,
						// a watch path, embed or v/vi path segments, and finally a bare leading
						// id.
						final String[] videoPatterns = {
							"\\?vi?=([^&]*)",
							"watch\\?.*v=([^&]*)",
							"(?:embed|vi?)/([^/?]*)",
							"^([A-Za-z0-9\\-]*)"
						};
						String videoId = null;
						final String v = tone.getYoutubeLink();
						if (!TextUtils.isEmpty(v))
						{
							String empty;
							if (!TextUtils.isEmpty(v))
							{
								Matcher matcher = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/")
								                         .matcher(v);
								if (matcher.find())
								{
									empty = v.replace(matcher.group(), "");
								}
								else
								{
									empty = v;
								}
							}
							else
							{
								empty = null;
							}

							// The last pattern can match zero characters, so a link the others
							// miss yields its leading letters, digits and hyphens, possibly an
							// empty id that playPreview then skips.
							for (String pattern : videoPatterns)
							{
								final Matcher matcher2 = Pattern.compile(pattern)
								                                .matcher(empty);
								if (matcher2.find())
								{
									videoId = matcher2.group(1);
									break;
								}
							}
						}
						PreBuyAudioFragment.this.youtubeVideoId = videoId;
					}
					// This runs on page changes while videoPlayer is still null and no listener has
					// been attached yet. Below API 23 the video chip is hidden instead of attaching
					// a listener.
					if (videoPlayer == null && !playerListenerAdded){
						// From API 23 on, a progress listener is added to the YouTube view; below
						// it, the video chip is made invisible instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							boolean loadVideo[] = new boolean[]{false};
							youTubePlayer.addYouTubePlayerListener(new PlayerProgressListener(PreBuyAudioFragment.this, loadVideo));
							playerListenerAdded = true;
						}else videoChip.setVisibility(View.INVISIBLE);
					}
					// For tones flagged isTallaVel, the confirm sheet opens at once and the cut
					// editor is not prepared.
					if (!tone.isTallaVel())
					{
						// Editing requires cut permission 1, a full track with a reference id, and
						// a tone that is not free; otherwise the edit button is hidden.
						if (PreBuyAudioFragment.this.currentTone.getCutAllowed() == 1
								&& PreBuyAudioFragment.this.currentTone.getFullTrack() != null
									&& PreBuyAudioFragment.this.currentTone.getFullTrack().getMadeReferenceId() != null
										&& !PreBuyAudioFragment.this.currentTone.isFree())
						{
							PreBuyAudioFragment.this.editButton.setVisibility(View.VISIBLE);

							AppUtils.loadAlbumArt(PreBuyAudioFragment.this.blurredBackground, PreBuyAudioFragment.this.currentTone.getPrimaryImage(), AppConstant.thumbnailSize);
							AppUtils.loadImageNoCrop(PreBuyAudioFragment.this.cutTrackPicture, PreBuyAudioFragment.this.currentTone.getPrimaryImage(), R.drawable.default_album_art,
									R.drawable.default_album_art,AppConstant.thumbnailSize, true);
							PreBuyAudioFragment.this.cutTrackName.setText(PreBuyAudioFragment.this.currentTone.getTrackName());
							PreBuyAudioFragment.this.cutArtistName.setText(PreBuyAudioFragment.this.currentTone.getPrimaryArtistName());

							// Sizes the cut controls for the window. With 200000 ms in mode 2, the
							// seek max is 197000, the wheel bar max is 3000 and the ruler has 200
							// seconds in mode 2.
							if (rulerMode == 2)
							{
								PreBuyAudioFragment.this.cutSeekBar.setMax(PreBuyAudioFragment.this.trackDurationMs - 3000);
								PreBuyAudioFragment.this.cutProgressBar.setMax(3000);
								PreBuyAudioFragment.this.cutRuler.setup(trackDurationMs / 1000, 2);
							}
							else
							{
								PreBuyAudioFragment.this.cutSeekBar.setMax(trackDurationMs - 30000);
								PreBuyAudioFragment.this.cutProgressBar.setMax(30000);
								PreBuyAudioFragment.this.cutRuler.setup(trackDurationMs / 1000, 1);
							}

							// Builds a signed URL for the window from the seek position to 30 s
							// past it, and requests it with OkHttp; DurationCallback receives the
							// response together with the URL.
							final String path = BaselineApplication.instance.getConnector()
							                                        .buildSignedTrackUrl(PreBuyAudioFragment.this.currentTone, 0,
							                                           PreBuyAudioFragment.this.cutSeekBar.getProgress(),
							                                           (int) (PreBuyAudioFragment.this.cutSeekBar.getProgress() + 30000L), 0, "");
							if (!TextUtils.isEmpty(path))
							{
								new OkHttpClient().newCall(new Request.Builder()
									.url(path)
									.build())
									.enqueue(new DurationCallback(PreBuyAudioFragment.this, false, path));
							}

							// One listener instance is shared by the seek bar, the ruler and both
							// skip buttons; the skip handlers cast it back to CutSeekListener.
							final CircularSeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new CutSeekListener(PreBuyAudioFragment.this);
							PreBuyAudioFragment.this.cutSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
							PreBuyAudioFragment.this.cutRuler.setOnScrollViewTouch(new RulerSeekForwarder(PreBuyAudioFragment.this, onSeekBarChangeListener));

							PreBuyAudioFragment.this.cutNextButton.setOnClickListener(view -> onCutForward(onSeekBarChangeListener, view));
							PreBuyAudioFragment.this.cutPrevButton.setOnClickListener(view -> onCutBackward(onSeekBarChangeListener, view));
							PreBuyAudioFragment.this.cutPlayButton.setOnClickListener(view -> onPlayCutClick(view));

							// Each new tone opens the editor at the start of the track.
							PreBuyAudioFragment.this.cutSeekBar.setProgress(0, false);
						} else
							PreBuyAudioFragment.this.editButton.setVisibility(View.GONE);
					}
					else
					{
						PreBuyAudioFragment.this.showConfirmDialog(tone);
					}
				}

				// request the next page when the end of the list comes near
				if (PreBuyAudioFragment.this.isAdded() && PreBuyAudioFragment.this.canLoadMore && !PreBuyAudioFragment.this.reachedEnd && !PreBuyAudioFragment.this.isLoading)
				{
					// Triggers when the selected card is within preloadThreshold of the last one.
					if (PreBuyAudioFragment.this.trackAdapter != null && position + 1 >= PreBuyAudioFragment.this.trackAdapter.getCount() - PreBuyAudioFragment.this.preloadThreshold)
					{
						// The current count becomes the offset, so a count of 10 asks for items
						// from offset 10, and no second request is made until the count grows.
						if (PreBuyAudioFragment.this.lastLoadedCount != PreBuyAudioFragment.this.trackAdapter.getCount())
						{
							PreBuyAudioFragment.this.lastLoadedCount = PreBuyAudioFragment.this.trackAdapter.getCount();
							if (!TextUtils.isEmpty(PreBuyAudioFragment.this.chartId))
							{
								// Free-tune charts use the dynamic chart call, which is passed the
								// offset only.
								if ("chart_type:free_tunes".equals(PreBuyAudioFragment.this.chartType))
								{
									PreBuyAudioFragment.this.loadDynamicChart(PreBuyAudioFragment.this.lastLoadedCount);
								}
								else if ("chart_type:recommendation".equals(PreBuyAudioFragment.this.chartType))
								{
									PreBuyAudioFragment.this.loadRecommendations(PreBuyAudioFragment.this.lastLoadedCount, PreBuyAudioFragment.this.chartId);
								}
								else if ("chart_type:daily_playlist".equals(PreBuyAudioFragment.this.chartType))
								{
									PreBuyAudioFragment.this.loadRecommendationsPage(PreBuyAudioFragment.this.lastLoadedCount, PreBuyAudioFragment.this.chartId);
								}
								else
								{
									PreBuyAudioFragment.this.loadChartItems(PreBuyAudioFragment.this.lastLoadedCount, PreBuyAudioFragment.this.chartId);
								}
							}
							else if (!TextUtils.isEmpty(PreBuyAudioFragment.this.searchQuery) && !TextUtils.isEmpty(PreBuyAudioFragment.this.searchType))
							{
								PreBuyAudioFragment.this.searchCategory(PreBuyAudioFragment.this.lastLoadedCount, PreBuyAudioFragment.this.searchQuery, PreBuyAudioFragment.this.searchType, PreBuyAudioFragment.this.searchCallback);
							}
							else
							{
								// No usable source remains, so paging is switched off for this
								// screen.
								PreBuyAudioFragment.this.canLoadMore = false;
							}
						}
					}
				}

				// Notifies the host of the new tone id: normal mode reads the card at
				// currentPosition, preview mode the card at the selected position. A missing card
				// or tone only gets logged.
				if (PreBuyAudioFragment.this.trackChangeCallback != null && PreBuyAudioFragment.this.trackAdapter != null)
				{
					try
					{
						if (!PreBuyAudioFragment.this.usePreviewRecommendation)
						{
							PreBuyAudioFragment.this.trackChangeCallback.onTrackChanged(PreBuyAudioFragment.this.trackAdapter.getItem(PreBuyAudioFragment.this.currentPosition).ringBackTone
								.getId());
						}
						else
						{
							PreBuyAudioFragment.this.trackChangeCallback.onPreviewTrackChanged(PreBuyAudioFragment.this.trackAdapter.getItem(position).ringBackTone
								.getId());
						}
					}
					catch (NullPointerException e)
					{
						AppState.log();
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// empty method body
		}
	};

	/**
	 * Stops any preview, hides the visualizer, and gives the shared player manager this card's URL
	 * and callbacks. The prepare is deferred 200 ms and replaces any pending one, so fast swipes
	 * start only the last card, and only if the music tab is selected and isPlaying is true.
	 */
	public final void playTrack(PreBuyCardFragment fragment)
	{
		if (fragment == null || fragment.ringBackTone == null)
		{
			return;
		}

		final RingBackToneDTO tone = fragment.ringBackTone;
		final String url = tone.getPreviewStreamUrl();
		this.stopPreviewIfPlaying();
		this.visualizer.stopVisualizer();
		this.visualizer.setVisibility(View.GONE);
		this.getManager().sourceUrl = url;
		this.getManager().listener = new PlayerCallback()
		{
			@Override
			public void onPreparing()
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				showLoadingIndicators(PreBuyAudioFragment.this);
			}

			@Override
			public void onProgress(int currentTimeMs)
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				// A tick under 10 ms counts as playback start: the spinner turns into a pause icon
				// and the skip buttons are refreshed.
				if (currentTimeMs < 10)
				{
					PreBuyAudioFragment.this.playerProgress.setVisibility(View.INVISIBLE);
					PreBuyAudioFragment.this.playControlButton.setVisibility(View.VISIBLE);
					PreBuyAudioFragment.this.playControlButton.setImageResource(R.drawable.ic_pause_accent_24dp);
					PreBuyAudioFragment.this.updatePreviousButton();
					PreBuyAudioFragment.this.updateNextButton();
				}

				// The tone is recorded as a recent song while AppUtils.isInRangeFiveToNine accepts
				// the player position.
				if (AppUtils.isInRangeFiveToNine(PreBuyAudioFragment.this.getManager().getPosition()))
				{
					BaselineApplication.instance.getConnector()
				                   .addRecentSongWithTracking(PreBuyAudioFragment.this.callerSource, tone.getId(), true, tone);
				}
			}

			@Override
			public void onError()
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				PreBuyAudioFragment.this.showSecondSnackBar(AppSnackBar.Type.FAILURE, PreBuyAudioFragment.this.getString(R.string.preview_error));
				resetPlayButton(PreBuyAudioFragment.this);
			}

			@Override
			public void onRelease()
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				resetPlayButton(PreBuyAudioFragment.this);
			}

			@Override
			public void onComplete()
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				resetPlayButton(PreBuyAudioFragment.this);
				// Without auto-play, the finished preview just shows the play button again.
				if (!AppFeatureConfig.isAutoPlaySupported2())
				{
					return;
				}

				// A pending advance from an earlier completion is cancelled before a new one is
				// scheduled.
				if (PreBuyAudioFragment.this.cutRunnable != null)
				{
					if (PreBuyAudioFragment.this.cutHandler != null)
					{
						PreBuyAudioFragment.this.cutHandler.removeCallbacks(PreBuyAudioFragment.this.cutRunnable);
						PreBuyAudioFragment.this.cutHandler = null;
					}

					PreBuyAudioFragment.this.cutRunnable = null;
				}

				PreBuyAudioFragment.this.cutRunnable = () -> PreBuyAudioFragment.this.autoAdvance();
				PreBuyAudioFragment.this.cutHandler = new Handler();
				PreBuyAudioFragment.this.cutHandler.postDelayed(PreBuyAudioFragment.this.cutRunnable, 200L);
			}
		};
		// Cancels a prepare still pending from an earlier call before scheduling this card's.
		if (this.previewRunnable != null)
		{
			if (this.handler != null)
			{
				this.handler.removeCallbacks(this.previewRunnable);
				this.handler = null;
			}

			this.previewRunnable = null;
		}

		this.previewRunnable = () ->
		{
			if (PreBuyAudioFragment.this.isDetached() || PreBuyAudioFragment.this.isRemoving())
			{
				return;
			}

			if (PreBuyAudioFragment.this.selectedChipId == PreBuyAudioFragment.this.musicChip.getId() && PreBuyAudioFragment.this.isPlaying)
			{
				PreBuyAudioFragment.this.getManager().prepare(this.attachedContext);
			}
		};
		// The handler binds to the calling thread's looper, so the deferred prepare runs on that
		// same thread.
		this.handler = new Handler();
		this.handler.postDelayed(this.previewRunnable, 200L);
	}

	/**
	 * Only the success flag is used; the message is ignored.
	 */
	public static void forwardBackAction(PreBuyAudioFragment fragment, boolean isSuccess, String message){
		fragment.handleBackAction(isSuccess);
	}

	/**
	 * On success the screen closes, either directly when CallerTunePlansFragment2.returnToHome is
	 * set or through the rating prompt's callback; on failure nothing happens.
	 */
	public final void handleBackAction(boolean isSuccess){
		if (isSuccess){
			if (CallerTunePlansFragment2.returnToHome){
				this.getHostActivity().onBackPressed();
			} else {
				new RatingManager(this.getHostActivity(), () -> getHostActivity().onBackPressed()).showIfEligible();
			}
		}
	}

	/**
	 * Styles the two chips as opposites without changing selectedChipId or the visible views.
	 */
	public final void setChipSelection(boolean isAudioSelected)
	{
		this.styleChip(this.musicChip, isAudioSelected);
		this.styleChip(this.videoChip, !isAudioSelected);
	}

	/**
	 * Fades to alpha 0 over 300 ms and sets GONE when the animation ends; it is skipped for null
	 * or already gone views.
	 */
	public final void hideView(View view)
	{
		if (view != null && view.getVisibility() != View.GONE)
		{
			view.animate().alpha(0.0f).setDuration(300L).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					view.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Animates alpha to 1 over 300 ms and sets VISIBLE when the animation ends; it is skipped for
	 * null or already visible views.
	 */
	public final void showViewAnimated(View view)
	{
		if (view != null && view.getVisibility() != View.VISIBLE)
		{
			view.animate().alpha(1.0f).setDuration(300L).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					view.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Fades the wheel progress bar out over 100 ms; at 0 it clears the progress and restores full
	 * alpha, ready for the next cut play. It starts only if the bar is not already transparent.
	 */
	public final void animateWheelProgressOut()
	{
		final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(100L);
		animator.addUpdateListener(animation ->
		{
			final Float alpha = (Float) animation.getAnimatedValue();
			this.cutProgressBar.setAlpha(alpha);
			if (alpha.floatValue() == 0.0f)
			{
				this.cutProgressBar.setProgress(0);
				this.cutProgressBar.setAlpha(1.0f);
			}
		});
		if (!animator.isRunning() && this.cutProgressBar.getAlpha() > 0.0f)
		{
			animator.start();
		}
	}

	/**
	 * Static entry point that forwards to animateWheelProgressOut for the given fragment.
	 */
	public static void fadeOutWheelProgress(PreBuyAudioFragment fragment)
	{
		fragment.animateWheelProgressOut();
	}

	/**
	 * Static entry point used by the card preview callbacks to restore the play button.
	 */
	public static void resetPlayButton(PreBuyAudioFragment fragment)
	{
		fragment.showPlayButton();
	}

	/**
	 * Same effect as showLoadingState, reached statically from the preparing callback.
	 */
	public static void showLoadingIndicators(PreBuyAudioFragment fragment)
	{
		fragment.playerProgress.setVisibility(View.VISIBLE);
		fragment.playControlButton.setVisibility(View.INVISIBLE);
		fragment.updatePreviousButton();
		fragment.updateNextButton();
	}

	/**
	 * The selected chip gets a white fill, accent text and white stroke; the unselected one a
	 * transparent fill with 80% white text and stroke.
	 */
	public final void styleChip(Chip chip, boolean isSelected)
	{
		chip.setBackgroundColor(ContextCompat.getColor(this.attachedContext, (isSelected ? R.color.white : R.color.transparent)));
		chip.setTextColor(ContextCompat.getColor(this.attachedContext, (isSelected ? R.color.colorAccent : R.color.white_transparent_80)));
		chip.setStrokeColor(ContextCompat.getColor(this.attachedContext, (isSelected ? R.color.white : R.color.white_transparent_80)));
	}

	/**
	 * A disabled button drops to 30% alpha. The dark colour filter is applied in both states, so
	 * only alpha and the enabled flag differ.
	 */
	public final void setButtonEnabled(AppCompatImageButton button, boolean enabled)
	{
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1.0f : 0.3f);
		button.getDrawable().setColorFilter(ContextCompat.getColor(this.attachedContext, R.color.black_transparent_60),
		                                    PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_prebuy_audio;
	}

	@Override
	public String createPageTag()
	{
		return PreBuyAudioFragment.class.getSimpleName();
	}

	/**
	 * Implemented by the host; which method is called depends on usePreviewRecommendation.
	 */
	public interface TrackChangeCallback
	{
		void onTrackChanged(String s);
		void onPreviewTrackChanged(String s);
	}

	/**
	 * Only the tone and the action data are used; the flag and message are ignored.
	 */
	public static void forwardDialogResult(PreBuyAudioFragment fragment, RingBackToneDTO tone, boolean isUpdateMode, String message, Object data)
	{
		fragment.handleCreateUdp(tone, data);
	}

	/**
	 * Opens the playlist-name dialog only when the action data is the string "key:create_udp"; any
	 * other result is ignored.
	 */
	public final void handleCreateUdp(RingBackToneDTO toneParam, Object data)
	{
		if (data instanceof String && "key:create_udp".equals((String) data))
		{
			this.showCreateUdpDialog(toneParam, null, getString(R.string.create_udp_description));
		}
	}

	/**
	 * The fragment and the tone a shuffle (UDP) is being created for.
	 */
	public static class PlaylistOwner
	{
		public final PreBuyAudioFragment fragment;
		public final RingBackToneDTO track;

		public PlaylistOwner(PreBuyAudioFragment fragment, RingBackToneDTO track)
		{
			this.fragment = fragment;
			this.track = track;
		}

		public PreBuyAudioFragment getFragment()
		{
			return fragment;
		}

		public RingBackToneDTO getTrack()
		{
			return track;
		}
	}

	/*
	 * Method to show a dialog for creating a shuffle (UDP) request.
	 * */
	public final void showCreateUdpDialog(final RingBackToneDTO tone, String value, String hint)
	{
		// The progress dialog is built on the first call and reused afterwards.
		if (this.progressDialog == null)
		{
			this.progressDialog = DialogHelper.createProgressDialog(this.getActivity(), this.getString(R.string.creating_shuffle_message));
			this.progressDialog.setCancelable(false);
		}

		DialogHelper.showInputDialog(
			this.attachedContext,
			this.getString(R.string.title_create_udp),
			this.getString(R.string.ok), this.getString(R.string.cancel),
			true, true, value, hint, new ValueDialogListener()
			{
				@Override
				public void onValueSelected(DialogInterface dialog, int requestCode, Object value)
				{
					// The entered value is cast to String. The input dialog closes, the progress
					// dialog shows, and the request is sent with a callback that carries the
					// fragment, the tone and the name.
					final String name = (String) value;
					dialog.dismiss();
					PreBuyAudioFragment.this.progressDialog.show();
					BaselineApplication.instance.getConnector()
				                   .createUserDefinedPlaylist(name, new PlaylistCreateCallback(new PlaylistOwner(PreBuyAudioFragment.this, tone), name));
				}

				@Override
				public void onButtonClick(DialogInterface dialog, int i)
				{
					dialog.dismiss();
				}
			}
		).show();
	}

	/**
	 * Maps the dummy pager's touches onto trackPager by scaling x to the target's width and adding
	 * the target's x. With a 1000-wide dummy, an 800-wide target at x 100 and a touch at 500, the
	 * copy lands at 500 * 800 / 1000 + 100 = 500.
	 */
	public class ForwardingTouchListener implements View.OnTouchListener
	{
		public final View target;

		public ForwardingTouchListener(View view)
		{
			this.target = view;
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent event)
		{
			try
			{
				MotionEvent obtain = MotionEvent.obtain(event);
				float sourceWidth = (float) view.getWidth();
				float targetWidth = (float) this.target.getWidth();
				float x3 = this.target.getX();
				obtain.setLocation(event.getX() * targetWidth / sourceWidth + x3, event.getY());
				this.target.onTouchEvent(obtain);
			}
			catch (Exception e)
			{
				// ignored
			}

			// Returns false so the dummy pager still handles the original event and scrolls
			// itself.
			return false;
		}
	}

	/**
	 * Sets the marker on the given card and clears it only on the two neighbouring cards, where
	 * they exist.
	 */
	public final void setItemPlaying(final int position, final boolean isPlaying, final PreBuyCardFragment item)
	{
		item.setSelectedVisible(isPlaying);

		final int previousIndex = position - 1;
		final int nextIndex = position + 1;

		if (previousIndex >= 0)
		{
			this.trackAdapter.getItem(previousIndex).setSelectedVisible(false);
		}

		if (nextIndex < this.trackAdapter.getCount())
		{
			this.trackAdapter.getItem(nextIndex).setSelectedVisible(false);
		}
	}

	/**
	 * Marks a load in flight and requests 10 chart items from the offset; the title argument
	 * carries the chart id. Success appends with the server total, and failure ends paging.
	 */
	public final synchronized void loadChartItems(final int offset, final String title)
	{
		this.isLoading = true;
		BaselineApplication.instance.getConnector()
				.loadChartByRange(offset, title, 10, new ResultCallback<ChartItemDTO>() {

			@Override
			public void onSuccess(ChartItemDTO dto) {
				appendTracks(PreBuyAudioFragment.this, dto.getTotalItemCount(), dto.getRingBackToneDTOS());
			}

			@Override
			public void onFailure(String errorMessage) {
				onLoadFailed(PreBuyAudioFragment.this, errorMessage);
			}
		});
	}

	/**
	 * Same flow as loadChartItems for daily recommendations; no page size is passed here.
	 */
	public final synchronized void loadRecommendations(final int offset, final String title)
	{
		this.isLoading = true;
		BaselineApplication.instance.getConnector().loadDailyRecommendation(offset, title, new ResultCallback<RecommendationDTO>() {

			@Override
			public void onSuccess(RecommendationDTO dto2) {
				appendTracks(PreBuyAudioFragment.this, dto2.getTotalItemCount(), dto2.getItems());
			}

			@Override
			public void onFailure(String errorMessage2) {
				onLoadFailed(PreBuyAudioFragment.this, errorMessage2);
			}
		});
	}

	/**
	 * The total arrives as a string; a null total becomes 0, so appendTracks marks the end after
	 * this page.
	 */
	public final synchronized void loadDynamicChart(final int offset)
	{
		this.isLoading = true;
		BaselineApplication.instance.getConnector()
				.fetchFreeTuneChart(offset, new ResultCallback<DynamicChartItemDTO>() {
			@Override
			public void onSuccess(final DynamicChartItemDTO dto4) {
				appendTracks(PreBuyAudioFragment.this,
					(dto4.getTotal_item_count() != null) ? Integer.parseInt(dto4.getTotal_item_count()) : 0,
					dto4.getItems()
				);
			}

			@Override
			public void onFailure(String errorMessage4) {
				onLoadFailed(PreBuyAudioFragment.this, errorMessage4);
			}
		});
	}

	/**
	 * Same flow as loadRecommendations, but against the daily playlist call.
	 */
	public final synchronized void loadRecommendationsPage(final int offset, final String title)
	{
		this.isLoading = true;
		BaselineApplication.instance.getConnector().loadDailyPlaylist(offset, title, new ResultCallback<RecommendationDTO>() {

			@Override
			public void onSuccess(RecommendationDTO dto2) {
				appendTracks(PreBuyAudioFragment.this, dto2.getTotalItemCount(), dto2.getItems());
			}

			@Override
			public void onFailure(String errorMessage2) {
				onLoadFailed(PreBuyAudioFragment.this, errorMessage2);
			}
		});
	}

	/**
	 * Opens the shuffle sheet for the tone, with the video URL; any of its results goes through
	 * forwardDialogResult. A null tone opens nothing.
	 */
	public final void showSelectionDialog(final RingBackToneDTO ringBackTone, String vVideoUrl)
	{
		if (ringBackTone == null)
		{
			return;
		}
		RbtToUdpBottomSheet frag = new RbtToUdpBottomSheet();
		Bundle params = new Bundle();
		params.putSerializable("key:data-item", ringBackTone);
		params.putString("key:data-1", vVideoUrl);
		frag.setArguments(params);
		frag.listener = new DialogCallback(){
			@Override
			public void onResult(DialogInterface dialog, boolean isSuccess, String message, Object actionData)
			{
				forwardDialogResult(PreBuyAudioFragment.this, ringBackTone, isSuccess, message, actionData);
			}

			@Override
			public void onResult(DialogInterface dialog, boolean isSuccess, String message)
			{
				forwardDialogResult(PreBuyAudioFragment.this, ringBackTone, isSuccess, message, null);
			}

			@Override
			public void onResult(DialogInterface dialog, Object actionData)
			{
				forwardDialogResult(PreBuyAudioFragment.this, ringBackTone, false, null, actionData);
			}

			@Override
			public void onShow(DialogInterface dialog)
			{
				//empty method body
			}
		};
		FragmentManager childFragmentManager = this.getChildFragmentManager();
		if (!frag.isDialogShowing)
		{
			frag.show(childFragmentManager, frag.getTag());
		}
	}

	/**
	 * Matches the type case-insensitively and requests 10 results per page, with the content
	 * languages and the language-search flag. An unknown type ends paging immediately if the
	 * fragment is added.
	 */
	public final synchronized void searchCategory(final int offset, final String query, final String type, final ResultCallback<CategorySearchResultDTO> categorySearchResultCallback)
	{
		this.isLoading = true;
		final List<String> languages = AppPreferences.getInstance().getContentLanguages();
		final boolean b = AppFeatureConfig.isLanguageInSearchSupported2();
		if ("type:song".equalsIgnoreCase(type))
		{
			BaselineApplication.instance.getConnector()
			    .searchSongs(offset, 10, languages, b, query, categorySearchResultCallback);
		}
		else if ("type:artist".equalsIgnoreCase(type))
		{
			BaselineApplication.instance.getConnector()
			    .searchArtists(offset, 10, languages, b, query, categorySearchResultCallback);
		}
		else if ("type:album".equalsIgnoreCase(type))
		{
			BaselineApplication.instance.getConnector()
			    .fetchAlbums(offset, 10, languages, b, query, categorySearchResultCallback);
		}
		else if (this.isAdded())
		{
			this.reachedEnd = true;
			this.isLoading = false;
		}
	}

	/**
	 * Receives search results and appends the matching tracks.
	 */
	public ResultCallback<CategorySearchResultDTO> searchCallback =
		new ResultCallback<CategorySearchResultDTO>()
	{
		@Override
		public void onSuccess(CategorySearchResultDTO result)
		{

			// Takes the first non-empty section in the order song, artist, album; if all are
			// empty, onLoadFailed ends paging.
			if (result.getSong() != null && result.getSong().getItemCount() > 0)
			{
				appendTracks(PreBuyAudioFragment.this, result.getSong().getTotalItemCount(), result.getSong().getItems());
			}
			else if (result.getArtist() != null && result.getArtist().getItemCount() > 0)
			{
				appendTracks(PreBuyAudioFragment.this, result.getArtist().getTotalItemCount() , result.getArtist().getItems());
			}
			else if (result.getAlbum() != null && result.getAlbum().getItemCount() > 0)
			{
				appendTracks(PreBuyAudioFragment.this, result.getAlbum().getTotalItemCount(), result.getAlbum().getItems());
			}
			else
			{
				onLoadFailed(PreBuyAudioFragment.this, null);
			}
		}

		@Override
		public void onFailure(String errorMessage)
		{
			onLoadFailed(PreBuyAudioFragment.this, errorMessage);
		}
	};

	/**
	 * Any failure or empty page ends paging for good and clears the in-flight flag; the error
	 * message is not used.
	 */
	public static void onLoadFailed(PreBuyAudioFragment fragment, String errorMessage)
	{
		if (!fragment.isAdded())
		{
			return;
		}

		fragment.reachedEnd = true;
		fragment.isLoading = false;
	}

	/**
	 * Writes artist and track names into both the audio and the video labels; a card without a
	 * tone leaves them unchanged.
	 */
	public final void bindTrackInfo(PreBuyCardFragment fragment)
	{
		final RingBackToneDTO tone = fragment.ringBackTone;
		if (tone == null)
		{
			return;
		}

		this.audioArtistText.setText(tone.getPrimaryArtistName());
		this.audioTrackText.setText(tone.getTrackName());
		this.videoArtistText.setText(tone.getPrimaryArtistName());
		this.videoTrackText.setText(tone.getTrackName());
	}

	/**
	 * Handles clicks on the buttons of the screen and of the cut view.
	 */
	public View.OnClickListener buttonClickListener = view ->
	{
		// Read at click time from trackPager; this local hides the field of the same name.
		final int currentPosition = this.trackPager.getCurrentItem();
		switch (view.getId())
		{
			case R.id.btn_iv_prebuy_back:
			{
				this.getHostActivity().onBackPressed();
				break;
			}

			case R.id.ib_previous_control_aud_track:
			{
				this.previousTrack();
				break;
			}

			case R.id.ib_play_control_aud_track:
			{
				// If a preview was stopped, playback is switched off and that is the whole action;
				// otherwise playback is switched on and the current track starts again.
				if (stopPreviewIfPlaying()) {
					isPlaying = false;
					break;
				}
				isPlaying = true;
				final ViewPager pager = this.trackPager;
				if (pager != null) {
					final int position = pager.getCurrentItem();
					this.playTrack(this.trackAdapter.getItem(position));
				}
				break;
			}

			case R.id.ib_next_control_aud_track:
			{
				this.nextTrack();
				break;
			}

			// Stops the audio and opens the shuffle sheet for the current card, but only while UDP
			// is supported.
			case R.id.ib_shuffle_aud_track:
			{
				if (AppFeatureConfig.isUdpSupported2()) {
					stopPreviewIfPlaying();
					PreBuyCardFragment card = this.trackAdapter.getItem(currentPosition);
					this.showSelectionDialog(card.ringBackTone, null);
				}
				break;
			}

			// Stops audio, the visualizer and video, opens the cut editor at position 0, and plays
			// its first window.
			case R.id.tv_edit_prebuy_aud_track:
			{
				this.visualizer.stopVisualizer();
				this.stopPreviewIfPlaying();
				this.pausePreview();
				this.isCutMode = true;
				this.cutView.setVisibility(View.VISIBLE);
				this.cutSeekBar.setProgress(0, false);
				this.startCutPreview(this.currentTone);
				break;
			}

			// Marks the current tone as cut before the confirm sheet opens; the cut end comes from
			// the last startCutPreview.
			case R.id.tv_set_cut:
			{
				this.stopPreviewIfPlaying();
				if (this.currentTone != null){
					this.currentTone.setCut(true);
					this.showConfirmDialog(this.currentTone);
				}
				break;
			}

			case R.id.cut_close_btn:
			{
				this.closeCutView();
				break;
			}

			// Both set buttons reset the cut fields to -1 and false, so a tone edited earlier is
			// set as the full tune.
			case R.id.tv_set_prebuy_aud_track:
			case R.id.tv_set_prebuy_vid_track:
			{
				final RingBackToneDTO tone = this.trackAdapter.getItem(currentPosition).ringBackTone;
				tone.setCutStart(-1);
				tone.setCutEnd(-1);
				tone.setCut(false);
				this.showConfirmDialog(tone);
				break;
			}

			case R.id.tv_share_prebuy_aud_track:
			{
				this.itemBinder.bindView(this, view, this.trackAdapter.getItem(currentPosition).ringBackTone, currentPosition);
				break;
			}

			default:
			{
				break;
			}
		}
	};

	/**
	 * Clicking the chip already selected does nothing. A switch stops audio and pauses video
	 * first; going to video also clears isPlaying, so no delayed audio prepare starts behind it. A
	 * started video resumes, otherwise it loads from the start.
	 */
	public ChipClickListener chipClickListener = view ->
	{
		final int chipId = view.getId();
		if (chipId != this.selectedChipId)
		{
			this.stopPreviewIfPlaying();
			this.pausePreview();

			if (chipId == this.musicChip.getId())
			{
				this.selectMusicTab();
			}
			else
			{
				this.isPlaying = false;
				this.setChipSelection(false);
				this.selectedChipId = this.videoChip.getId();
				this.hideView(this.audioParent);
				this.hideView(this.audioBlurLayout);
				this.hideView(this.dummyPager);
				this.showViewAnimated(this.videoParent);
				if (this.transitionDrawable != null)
				{
					this.transitionDrawable.reverseTransition(300);
				}

				if (this.videoPlayer != null && this.startPosition > 0.0f)
				{
					this.videoPlayer.play();
				}
				else
				{
					this.playPreview();
				}
			}
		}
	};

	/**
	 * Scrolls the ruler 30 lines forward in mode 1, else 5 lines, and converts the scroll into
	 * milliseconds at one line per second. With 10 px per line and scrollX 600, progress is 600 /
	 * 10 * 1000 = 60000 ms. The start and stop tracking calls make the listener treat this like a
	 * drag.
	 */
	public void onCutForward(CircularSeekBar.OnSeekBarChangeListener onSeekBarChangeListener, View view)
	{
		if (isCutMode)
		{
			final float lineInterval = this.cutRuler.getLineInterval();
			if (cutMode == 1)
			{
				cutRuler.getScrollView().scrollBy((int) (30.0f * lineInterval), 0);
			}
			else
			{
				this.cutRuler.getScrollView().scrollBy((int) (5.0f * lineInterval), 0);
			}
			final CircularSeekBar seekBar = this.cutSeekBar;
			final CutSeekListener listener = (CutSeekListener) onSeekBarChangeListener;
			listener.onStartTracking(seekBar);
			this.cutSeekBar.setProgress((int) (this.cutRuler.getScrollView().getScrollX() / lineInterval * 1000.0f), true);
			listener.onStopTracking(this.cutSeekBar);
		}
	}

	/**
	 * Mirror of onCutForward, scrolling the ruler back by the same number of lines and turning the
	 * new scroll into progress the same way.
	 */
	public void onCutBackward(CircularSeekBar.OnSeekBarChangeListener onSeekBarChangeListener, View view)
	{
		if (isCutMode)
		{
			final float lineInterval = this.cutRuler.getLineInterval();
			if (cutMode == 1)
			{
				this.cutRuler.getScrollView().scrollBy((int) (-30.0f * lineInterval), 0);
			}
			else
			{
				this.cutRuler.getScrollView().scrollBy((int) (-5.0f * lineInterval), 0);
			}
			final CircularSeekBar seekBar = this.cutSeekBar;
			final CutSeekListener listener = (CutSeekListener) onSeekBarChangeListener;
			listener.onStartTracking(seekBar);
			this.cutSeekBar.setProgress((int) (this.cutRuler.getScrollView().getScrollX() / lineInterval * 1000.0f), true);
			listener.onStopTracking(this.cutSeekBar);
		}
	}

	/**
	 * Acts as a toggle: a running preview is stopped, otherwise the current window plays while the
	 * editor is open.
	 */
	public void onPlayCutClick(View view)
	{
		if (!this.stopPreviewIfPlaying() && isCutMode)
		{
			if (this.currentTone != null && this.cutView != null)
			{
				this.startCutPreview(this.currentTone);
			}
		}
	}

	/**
	 * Releases the player whether or not it plays, and ignores release errors when idle. The
	 * window end is the seek position plus 30000 ms in mode 1 or 3000 ms in mode 2, so 45000 gives
	 * 75000 or 48000. Mode 1 also resets the skip icons and the control maxima before the signed
	 * URL is built and played.
	 */
	public final void startCutPreview(RingBackToneDTO tone)
	{
		if (this.getManager().isPlaying())
		{
			this.getManager().release();
		}
		else
		{
			try
			{
				this.getManager().release();
			}
			catch (Exception e) {
				// ignored
			}
		}

		final long progress = this.cutSeekBar.getProgress();
		final int cutEnd = this.cutMode == 2 ? (int) (progress + 3000L) : (int) (30000L + progress);

		tone.setCutEnd(cutEnd);
		if (this.cutMode == 1)
		{
			this.cutNextButton.setImageResource(R.drawable.ic_cut_next_30s);
			this.cutPrevButton.setImageResource(R.drawable.ic_cut_prev_30s);
			this.cutMode = 1;
			this.cutSeekBar.setType(this.cutMode);
			this.cutProgressBar.setProgressDrawable(ContextCompat.getDrawable(
				PreBuyAudioFragment.this.getHostActivity(),
				R.drawable.horizontal_wheel_progress_ringtone)
			);
			this.cutSeekBar.setMax(trackDurationMs - 30000);
			this.cutProgressBar.setMax(30000);
			this.cutRuler.setup(trackDurationMs / 1000, 1);
		}

		// The flag passed to the URL builder is 1 for the 3 s mode and 0 otherwise.
		final int cutFlag = this.cutMode == 2 ? 1 : 0;
		final String path = BaselineApplication.instance.getConnector()
			.buildSignedTrackUrl(tone, 0, this.cutSeekBar.getProgress(), cutEnd, cutFlag, "");
		this.playPreviewUrl(path);
	}

	/**
	 * Points the shared player manager at the cut URL with callbacks that drive the cut controls.
	 * Unlike playTrack, it prepares at once, with no delay and no isPlaying check.
	 */
	public final void playPreviewUrl(final String path)
	{
		this.stopPreviewIfPlaying();
		this.getManager().sourceUrl = path;
		this.getManager().listener = new PlayerCallback()
		{
			@Override
			public void onPreparing()
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				PreBuyAudioFragment.this.cutSeekBar.setPlayedProgress(0);
				PreBuyAudioFragment.this.cutPlayProgress.setVisibility(View.VISIBLE);
				PreBuyAudioFragment.this.cutPlayButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onProgress(int currentTimeMs)
			{
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				AppState.log();
				if (currentTimeMs < 10)
				{
					PreBuyAudioFragment.this.cutPlayProgress.setVisibility(View.INVISIBLE);
					PreBuyAudioFragment.this.cutPlayButton.setVisibility(View.VISIBLE);
					PreBuyAudioFragment.this.cutPlayButton.setImageResource(R.drawable.ic_pause_accent_18dp);
				}

				// Each tick paints the played arc and copies the player's current position into
				// both the seek bar and the wheel bar, using 0 when no player exists.
				PreBuyAudioFragment.this.cutSeekBar.setPlayedColor(PreBuyAudioFragment.this.attachedContext.getResources().getColor(R.color.colorAccent));

				PreBuyAudioFragment.this.cutSeekBar.setPlayedProgress(
					PreBuyAudioFragment.this.getManager().player != null
					? PreBuyAudioFragment.this.getManager().player.getCurrentPosition()
					: 0
				);
				PreBuyAudioFragment.this.cutProgressBar.setProgress(
					PreBuyAudioFragment.this.getManager().player != null
					? PreBuyAudioFragment.this.getManager().player.getCurrentPosition()
					: 0
				);
				// Recent-song tracking uses the tone of the card at currentPosition, not the tone
				// passed in as currentTone.
				final RingBackToneDTO ringBackToneDTO = PreBuyAudioFragment.this.trackAdapter.getItem(PreBuyAudioFragment.this.currentPosition).ringBackTone;
				if (ringBackToneDTO != null && AppUtils.isInRangeFiveToNine(PreBuyAudioFragment.this.getManager().getPosition())) {
					BaselineApplication.instance.getConnector()
						.addRecentSongWithTracking(PreBuyAudioFragment.this.callerSource, ringBackToneDTO.getId(), true, ringBackToneDTO);
				}
			}

			@Override
			public void onError() {
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				showSecondSnackBar(AppSnackBar.Type.FAILURE, getString(R.string.preview_error));
				PreBuyAudioFragment.this.cutSeekBar.setPlayedProgress(0);
				PreBuyAudioFragment.this.cutSeekBar.setPlayedColor(PreBuyAudioFragment.this.attachedContext.getResources().getColor(R.color.transparent));
				PreBuyAudioFragment.this.animateWheelProgressOut();
				showCutPlayButton(PreBuyAudioFragment.this);
			}

			@Override
			public void onRelease() {
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				PreBuyAudioFragment.this.cutSeekBar.setPlayedProgress(0);
				PreBuyAudioFragment.this.cutSeekBar.setPlayedColor(PreBuyAudioFragment.this.attachedContext.getResources().getColor(R.color.transparent));
				PreBuyAudioFragment.this.animateWheelProgressOut();
				showCutPlayButton(PreBuyAudioFragment.this);
			}

			@Override
			public void onComplete() {
				if (!PreBuyAudioFragment.this.isAdded())
				{
					return;
				}

				PreBuyAudioFragment.this.cutSeekBar.setPlayedProgress(0);
				PreBuyAudioFragment.this.cutSeekBar.setPlayedColor(PreBuyAudioFragment.this.attachedContext.getResources().getColor(R.color.transparent));
				PreBuyAudioFragment.this.animateWheelProgressOut();
				showCutPlayButton(PreBuyAudioFragment.this);
			}
		};
		this.getManager().prepare(this.attachedContext);
	}

	/**
	 * Stops audio and video, records the set click, and shows the caller tune sheet with the
	 * referrer. The sheet's onShow clears isPlaying, so no auto-advance runs behind it, and its
	 * results go to handleBackAction.
	 */
	public final void showConfirmDialog(RingBackToneDTO tone)
	{
		this.stopPreviewIfPlaying();
		this.pausePreview();
		DefaultAnalyticsTracker.getInstance().trackTuneSetClick(this.callerSource, tone);
		CallerTuneSheet sheet = CallerTuneSheet.newInstance(
				this.callerSource,
				tone,
				null,
				this.utmReferrer
		);
		sheet.listener = new DialogCallback(){

			@Override
			public void onResult(DialogInterface dialogToDismiss, boolean isSuccess, String message, Object data)
			{
				forwardBackAction(PreBuyAudioFragment.this, isSuccess, message);
			}

			@Override
			public void onShow(DialogInterface dialog)
			{
				isPlaying = false;
			}

			@Override
			public void onResult(DialogInterface dialogToDismiss, boolean isSuccess, String message)
			{
				forwardBackAction(PreBuyAudioFragment.this, isSuccess, message);
			}
		};

		sheet.showIfNotPaused(this.getChildFragmentManager());
	}

	/**
	 * Restores the cut play icon and hides its spinner; it is skipped once the fragment is
	 * detached or being removed.
	 */
	public static void showCutPlayButton(PreBuyAudioFragment fragment)
	{
		if (fragment.isDetached() || fragment.isRemoving())
		{
			return;
		}

		fragment.cutPlayProgress.setVisibility(View.INVISIBLE);
		fragment.cutPlayButton.setVisibility(View.VISIBLE);
		fragment.cutPlayButton.setImageResource(R.drawable.ic_play_accent_18dp);
	}

	/**
	 * Stops the preview and releases the controller. Leaving cut mode disables the ruler skip
	 * buttons until the editor is opened again.
	 */
	public void closeCutView()
	{
		this.stopPreviewIfPlaying();
		if (this.previewController != null)
		{
			this.previewController.release();
		}
		isCutMode = false;
		this.cutView.setVisibility(View.INVISIBLE);
		this.visualizer.stopVisualizer();
		this.visualizer.setVisibility(View.GONE);
	}
}
