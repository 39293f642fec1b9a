/*
 * Hosts the pre-buy preview of ring back tones by turning the launch intent into one list of tones
 * and handing that list to one of two preview fragments. The list is passed in whole, built from a
 * single star tone, or fetched by tone ID over the network. handleIntent only fills fields,
 * setupListeners picks the source from them, and the retry button repeats that choice. Track
 * changes reported by the fragments drive a delayed recommendation fetch and a bottom sheet of
 * recommended tones, which back presses and taps collapse before the screen itself closes. Static
 * helpers let code outside an instance check that the screen is still alive and read its caller
 * source.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.activity.callbacks.PreBuyBottomSheetCallback;
import app.activity.callbacks.PreBuyDialogCallback;
import app.activity.callbacks.PreBuyProgressCallback;
import app.activity.callbacks.PreBuyRecommendationCallback;
import app.ui.base.BaseActivity;
import app.net.callback.FullCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.ui.home.HorizontalMusicFragment;
import app.ui.home.PreBuyAudioFragment;
import app.ui.home.PreBuyAudioFragment2;
import app.ui.base3.BaseFragment;
import app.ui.BoundsListener;
import app.prefs.AppPreferences;
import app.deeplink.intent.ShareLinkBuilder;
import app.zendanix.tuneplans.CallerTuneSheet;
import app.image.circle.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import androidx.core.content.ContextCompat;

/**
 * Screen that shows the pre-buy preview of ring back tones
 */
public class PreBuyActivity extends BaseActivity implements BaseFragment.ItemBinder, PreBuyAudioFragment.TrackChangeCallback {

    public FrameLayout fragmentContainer;
    public ViewGroup loadingContainer;
    public ContentLoadingProgressBar loadingProgressBar;
    public AppCompatTextView loadingText;
    public AppCompatButton retryButton;
    public View cutLayout;
    /**
     * Set only on the non-recommendation path of showPreBuyFragment; onBackPressed needs it to
     * close the cut view.
     */
    public PreBuyAudioFragment preBuyAudioFragment;
    /**
     * Star tone read from the intent; when set, setupListeners wraps it as a one-item list.
     */
    public RingBackToneDTO tallaVelTone;
    public Dialog dialog;
    public ViewGroup recommendationRoot;
    public FrameLayout recommendationContainer;
    public View recommendationLayer;
    public AppCompatTextView recommendationTitle;
    public BoundsListener boundsListener;
    /**
     * List shown by the preview fragment. Once it is non-null no network call is needed, and
     * showPreBuyFragment requires it.
     */
    public ListItem dataListItem;
    public int itemPosition = 0;
    public String ringBackToneId;
    /**
     * Last bounds reported by the preview fragment's layout listener, forwarded to the coach mark
     * screen.
     */
    public int coachMarkLeft;
    public int coachMarkTop;
    public int coachMarkRight;
    public int coachMarkBottom;
    public String callerSource;
    public boolean loadMoreSupported;
    public String chartId;
    public String chartType;
    public String searchQuery;
    public String searchType;
    public String serviceId;
    public ServerSyncRequestDto.UTMReferrerDTO utmReferrer;
    /**
     * Only the latest delayed recommendation fetch is kept here, so cancelRecommendationFetch can
     * stop it before it starts.
     */
    public ScheduledFuture<?> recommendationFuture;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Built by onTrackChanged and never cleared, so once set the recommendation sheet stays
     * visible.
     */
    public ListItem recommendationListItem;
    public boolean viaPreviewRecommendation;
    /**
     * Source of recommended tones from the intent; onTrackChanged reads its bulk items.
     */
    public ListItem previewRecommendationListItem;
    public PreBuyAudioFragment2 preBuyAudioFragment2;
    /**
     * Set when a tone fetched by ID arrives while a service ID is present.
     */
    public boolean loadedForService;

    public View getCutLayout() {
        return cutLayout;
    }

    /**
     * Shared by the retry button, the dim layer and the sheet title, and tells them apart by view
     * ID.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == retryButton.getId()) {
                /* Try again network calls */
                if (dataListItem != null) {
                    showPreBuyFragment();
                } else if (!TextUtils.isEmpty(ringBackToneId)) {
                    loadRingBackTone();
                }
            } else if (view.getId() == recommendationLayer.getId()) {
                /* If view is clicked collapse the bottom view */
                collapseBottomSheet();
            } else if (view.getId() == recommendationTitle.getId()) {
                /* If Title is clicked , toggle the bottom view */
                if (bottomSheetBehavior != null) {
                    // Only a collapsed sheet expands; expanded, dragging, settling and hidden
                    // states all go to collapsed.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        }
    };

    @Override
    public void preCreate(Bundle bundle) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_prebuy;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads extras into fields only, and setupListeners uses those fields to choose what to
        // show. A null intent closes the screen through onBackPressed.
        if (intent != null) {
            if (intent.hasExtra("key:via_prebuy_preview_recommendation_list_item")) {
                previewRecommendationListItem = (ListItem) intent.getSerializableExtra("key:via_prebuy_preview_recommendation_list_item");
            }
            if (intent.hasExtra("key:intent-caller-source")) {
                callerSource = intent.getStringExtra("key:intent-caller-source");
                if (!"End of call Notification widget".equals(callerSource)) {
                    // Tags the source with prebuy unless it already contains it. An empty or null
                    // source gives prebuy, search gives search prebuy, and home prebuy stays as
                    // is; the notification widget source is kept unchanged.
                    callerSource = TextUtils.isEmpty(callerSource) ? "prebuy" : callerSource.contains("prebuy") ? callerSource : callerSource + " prebuy";
                }
            }
            if (intent.hasExtra("key:load-more-supported")) {
                loadMoreSupported = intent.getBooleanExtra("key:load-more-supported", false);
            }
            // Read even when the extra is missing, defaulting to false; it decides which fragment
            // showPreBuyFragment creates.
            viaPreviewRecommendation = intent.getBooleanExtra("key:via_prebuy_preview_recommendation", false);

            // A passed list item wins over the star and tone ID extras, which are read only when
            // it is absent.
            if (intent.hasExtra("key:data-list-item")) {
                dataListItem = (ListItem) intent.getSerializableExtra("key:data-list-item");
                itemPosition = intent.getIntExtra("key:data-item-position", 0);
                if (dataListItem != null) {
                    // Chart ID and type come from the list's parent, whatever its DTO type. A
                    // recommendation parent supplies its session ID as the chart ID, a
                    // ChartItemDTO's ID is turned into a string, and any other parent leaves both
                    // null.
                    if (dataListItem.getParent() instanceof RingBackToneDTO) {
                        RingBackToneDTO parent = (RingBackToneDTO) dataListItem.getParent();
                        chartId = parent.getId();
                        chartType = parent.getType();
                    } else if (dataListItem.getParent() instanceof DynamicChartItemDTO) {
                        DynamicChartItemDTO parent = (DynamicChartItemDTO) dataListItem.getParent();
                        chartId = parent.getId();
                        chartType = parent.getType();
                    } else if (dataListItem.getParent() instanceof ChartItemDTO) {
                        ChartItemDTO parent = (ChartItemDTO) dataListItem.getParent();
                        chartId = String.valueOf(parent.getId());
                        chartType = parent.getType();
                    } else if (dataListItem.getParent() instanceof RecommendationDTO) {
                        RecommendationDTO parent = (RecommendationDTO) dataListItem.getParent();
                        chartId = parent.getSessionId();
                        chartType = parent.getChartType();
                    }
                }
                // Search extras are read only on the list-item path; otherwise they stay null in
                // the fragment arguments.
                if (intent.hasExtra("key:search-query")) {
                    searchQuery = intent.getStringExtra("key:search-query");
                }
                if (intent.hasExtra("key:search-type")) {
                    searchType = intent.getStringExtra("key:search-type");
                }
            } else {
                // If the cast fails the error is only logged and tallaVelTone stays null. No
                // tone ID is read in this branch, so setupListeners then shows nothing.
                if (intent.hasExtra("key:is_digital_star") && intent.getBooleanExtra("key:is_digital_star", false)) {
                    try {
                        tallaVelTone = (RingBackToneDTO) intent.getSerializableExtra("key:digital_star_ringback");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.hasExtra("key:ring-back-tone-id")) {
                    ringBackToneId = intent.getStringExtra("key:ring-back-tone-id");
                    // Read without a presence check, so it is null when the extra is missing. A
                    // non-empty value later opens the caller tune sheet after the fetch.
                    serviceId = intent.getStringExtra("key:intent-service-id");
                    if (intent.hasExtra("key:intent-utm-referrer")) {
                        utmReferrer = (ServerSyncRequestDto.UTMReferrerDTO) intent.getSerializableExtra("key:intent-utm-referrer");
                    }
                } else {
                    // Neither a star, a tone ID nor a list: there is nothing to show, so the
                    // screen closes.
                    onBackPressed();
                }
            }
        } else {
            /* Launched without any data */
            onBackPressed();
        }
    }

    /**
     * Back is consumed in steps. An expanded recommendation sheet collapses first, then a visible
     * cut view closes through the preview fragment, and only after that does the default back run.
     */
    @Override
    public void onBackPressed() {
        /* If bottom view opened for collapse */
        if (collapseBottomSheet()) return;
        // A visible cut view with no PreBuyAudioFragment set falls through to the default back.
        if (cutLayout != null && cutLayout.getVisibility() == View.VISIBLE) {
            if (preBuyAudioFragment != null) {
                preBuyAudioFragment.closeCutView();
                return;
            }

        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button goes through the same stepwise back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collapses the preview recommendation bottom sheet if it is expanded.
     *
     * @return true if the bottom sheet was expanded and has been collapsed
     */
    public final boolean collapseBottomSheet() {
        if (bottomSheetBehavior != null) {
            // Any other state returns false, so the caller goes on to its next back step.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        /* Cancel any pre-buy preview recommendation calls */
        cancelRecommendationFetch();
    }

    @Override
    public String resolveScreenName() {
        return PreBuyActivity.class.getSimpleName();
    }

    @Override
    public void initViews() {
        // Must run before loadRingBackTone, showPreBuyFragment or any click, since those use these
        // views without null checks.
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_prebuy);
        loadingContainer = (ViewGroup) findViewById(R.id.container_loading);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.progress_bar_loading);
        loadingText = (AppCompatTextView) findViewById(R.id.tv_loading);
        retryButton = (AppCompatButton) findViewById(R.id.btn_retry_loading);
        recommendationRoot = (ViewGroup) findViewById(R.id.root_preview_recommendation);
        recommendationContainer = (FrameLayout) findViewById(R.id.fragment_container_preview_recommendation);
        recommendationLayer = findViewById(R.id.view_layer_preview_recommendation);
        recommendationTitle = (AppCompatTextView) findViewById(R.id.tv_title_preview_recommendation);

        retryButton.setOnClickListener(clickListener);
        cutLayout = findViewById(R.id.layout_parent_cut);
        // Given to a preview fragment only when no service ID is set. It keeps the reported bounds
        // and, while preferences report the coach mark as not shown, opens the coach mark screen
        // with them.
        boundsListener = (left, top, right, bottom) -> {
            coachMarkLeft = left;
            coachMarkTop = top;
            coachMarkRight = right;
            coachMarkBottom = bottom;
            if (!AppPreferences.getInstance().isCoachMarkShown()) {
                Intent intent = new Intent(getContext(), CoachMarkActivity.class);
                intent.putExtra("coach_mark_type", AppConstant.CoachMarkType.AUDIO_SET);
                intent.putExtra("left", coachMarkLeft);
                intent.putExtra("top", coachMarkTop);
                intent.putExtra("right", coachMarkRight);
                intent.putExtra("bottom", coachMarkBottom);
                startActivity(intent);
            }
        };

        // The sheet starts hidden; onTrackChanged reveals it when recommendations exist.
        recommendationRoot.setVisibility(View.GONE);
        recommendationLayer.setVisibility(View.GONE);
        recommendationLayer.setOnClickListener(clickListener);
        recommendationTitle.setOnClickListener(clickListener);
        int blackColor = ContextCompat.getColor(getContext(), R.color.black);
        int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        /* Configure bottom sheet behaviour */
        bottomSheetBehavior = BottomSheetBehavior.from(recommendationRoot);
        PreBuyBottomSheetCallback bottomSheetCallback = new PreBuyBottomSheetCallback(this, blackColor, whiteColor);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {
        // Chooses the content source in priority order: a passed list item, then a star tone, then
        // a tone ID. With none of these nothing is shown from here.
        if (dataListItem != null) {
            /* Network is not required */
            showPreBuyFragment();
        } else {
            if (tallaVelTone != null) {
                /* Convert the star to list item */
                tallaVelTone.setTallaVel(true);
                List<RingBackToneDTO> list = new ArrayList<>();
                list.add(tallaVelTone);
                // The star becomes a one-item list under an empty RingBackToneDTO parent, the same
                // shape loadRingBackTone builds, so the fragment receives both alike.
                dataListItem = new ListItem(new RingBackToneDTO(), list);
                showPreBuyFragment();
            } else if (!TextUtils.isEmpty(ringBackToneId)) {
                loadRingBackTone();
            }
        }
    }

    @Override
    public void loadData(Bundle bundle) {

    }

    @Override
    public void bindTarget(BaseFragment fragment, Class viewClazz, Object item) {
        // An item that is not a RingBackToneDTO makes this cast throw; otherwise the call only
        // fires onPreviewChanged.
        RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) item;
        onPreviewChanged();
    }


    /**
     * Empty here; it runs each time bindTarget is called.
     */
    public void onPreviewChanged() {

    }

    /**
     * Download the given ring back tone ID , in order to construct list to preview
     */
    public final void loadRingBackTone() {
        // Switches to the loading state, progress only, until the callback reports back.
        fragmentContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        FullCallback<RingBackToneDTO> callback = new DialogHandler() {
            @Override
            public void onSuccess(RingBackToneDTO dto) {
                if (dto != null) {
                    if (!TextUtils.isEmpty(serviceId)) {
                        // Set before showPreBuyFragment so the flag is in place when the fragment
                        // is created.
                        loadedForService = true;
                    }
                    List<RingBackToneDTO> list = new ArrayList<>();
                    list.add(dto);
                    // Setting dataListItem here makes a later retry show the list again instead of
                    // refetching.
                    dataListItem = new ListItem(new RingBackToneDTO(), list);
                    showPreBuyFragment();
                    /* A service id was given, show the caller tune sheet for it */
                    if (!TextUtils.isEmpty(serviceId)) {
                        // The caller tune sheet is opened only if the screen is not paused; with a
                        // service ID the coach mark listener was not attached, so the two do not
                        // compete.
                        CallerTuneSheet sheet = AppUtils.newPlayRuleFragmentWithReferrer(callerSource, dto, serviceId, utmReferrer);
                        sheet.listener = new PreBuyDialogCallback(this);
                        sheet.showIfNotPaused(getSupportFragmentManager());
                    }
                } else {
                    // A successful call with no tone closes the screen.
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Shows the error text and the retry button. dataListItem is still null, so retry
                // calls loadRingBackTone again.
                fragmentContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                loadingText.setText(errorMsg);
                loadingText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onWarning(String errorMsg) {
                // Warnings close the screen with no retry offered.
                onBackPressed();
            }
        };

        BaselineApplication.instance.getConnector().fetchRingbackById(ringBackToneId, false, callback);
    }

    /**
     * Show Pre Buy fragment
     */
    public final void showPreBuyFragment() {
        // Needs dataListItem and the views from initViews. Each call creates a fresh fragment and
        // replaces the one in the container, so a retry discards the previous fragment.
        fragmentContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        /* Initialize a new ListItem */
        ListItem listItem = new ListItem(dataListItem.getParent(), dataListItem.getBigItemList());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragment types receive the same arguments; only the class differs.
        if (viaPreviewRecommendation) {
            preBuyAudioFragment2 = new PreBuyAudioFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("key:intent-caller-source", callerSource);
            bundle.putSerializable("key:data-list-item", listItem);
            bundle.putInt("key:data-item-position", itemPosition);
            bundle.putBoolean("key:load-more-supported", loadMoreSupported);
            bundle.putBoolean("key:via_prebuy_preview_recommendation", viaPreviewRecommendation);
            bundle.putString("key:data-chart-id", chartId);
            bundle.putString("key:data-chart-type", chartType);
            bundle.putString("key:search-query", searchQuery);
            bundle.putString("key:search-type", searchType);
            if (utmReferrer != null) {
                bundle.putSerializable("key:intent-utm-referrer", utmReferrer);
            }
            preBuyAudioFragment2.setArguments(bundle);
            // The coach mark listener is attached only without a service ID, the case where no
            // caller tune sheet follows.
            if (TextUtils.isEmpty(serviceId)) {
                preBuyAudioFragment2.setLayoutListener(boundsListener);
            }
            transaction.replace(R.id.fragment_prebuy, preBuyAudioFragment2, preBuyAudioFragment2.getPageTag());
        } else {
            preBuyAudioFragment = new PreBuyAudioFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key:intent-caller-source", callerSource);
            bundle.putSerializable("key:data-list-item", listItem);
            bundle.putInt("key:data-item-position", itemPosition);
            bundle.putBoolean("key:load-more-supported", loadMoreSupported);
            bundle.putBoolean("key:via_prebuy_preview_recommendation", viaPreviewRecommendation);
            bundle.putString("key:data-chart-id", chartId);
            bundle.putString("key:data-chart-type", chartType);
            bundle.putString("key:search-query", searchQuery);
            bundle.putString("key:search-type", searchType);
            if (utmReferrer != null) {
                bundle.putSerializable("key:intent-utm-referrer", utmReferrer);
            }
            preBuyAudioFragment.setArguments(bundle);
            if (TextUtils.isEmpty(serviceId)) {
                preBuyAudioFragment.setLayoutListener(boundsListener);
            }
            transaction.replace(R.id.fragment_prebuy, preBuyAudioFragment, preBuyAudioFragment.getPageTag());
        }
        transaction.commit();
    }

    @Override
    public void bindView(BaseFragment fragment, View view, Object item, int position) {
        // Same cast rule as bindTarget; clicks are then passed to onPreviewActionClicked.
        RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) item;
        onPreviewActionClicked(fragment, view, ringBackToneDTO);
    }


    /**
     * Called when an action on a preview is clicked
     *
     * @param fragment        the fragment on which any action is clicked
     * @param view            the view which is clicked
     * @param ringBackToneDTO the preview which is clicked
     */
    public void onPreviewActionClicked(BaseFragment fragment, View view, RingBackToneDTO ringBackToneDTO) {
        // Acts only on the share view of a PreBuyAudioFragment instance; the share builder reports
        // progress through PreBuyProgressCallback.
        if (fragment instanceof PreBuyAudioFragment) {
            if (view.getId() == R.id.tv_share_prebuy_aud_track) {
                new ShareLinkBuilder(getContext(), new PreBuyProgressCallback(this)).shareItem(ringBackToneDTO, null);
            }
        }
    }

    @Override
    public void onPreviewTrackChanged(String id) {
        /* Fetch recommendations for the started track when supported */
        if (AppFeatureConfig.isPreBuyPreviewRecommendationSupported2() && !TextUtils.isEmpty(id)) {
            // Cancelling the pending fetch first keeps only the last one. For example, three track
            // changes within 3 seconds send a single request, for the third track.
            cancelRecommendationFetch();
            // Each call gets its own single-thread executor for its one delayed task.
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            /* Wait 3 second then call recommendation support */
            recommendationFuture = executorService.schedule(() -> {
                BaselineApplication.instance.getConnector().fetchPreviewRecommendation(id, new PreBuyRecommendationCallback(this, id));
            }, 3, TimeUnit.SECONDS);
            // Shutdown refuses new tasks, but under the default scheduled-executor policy the
            // already delayed fetch still runs, and the thread then ends.
            executorService.shutdown();
        }
    }

    /**
     * Cancel already on going callbacks for pre-buy preview recommendation (if any)
     */
    public final void cancelRecommendationFetch() {
        if (recommendationFuture != null) {
            // Passing false only stops a fetch that has not started; a request already under way
            // is not interrupted.
            recommendationFuture.cancel(false);
        }
    }

    @Override
    public void onTrackChanged(String id) {
        /* Create the recommendation list if it has any child */
        List<RingBackToneDTO> list = previewRecommendationListItem.getBulkItems();
        // An empty or null list leaves any earlier recommendation list and fragment in place.
        if (list != null && list.size() > 0) {
            recommendationListItem = new ListItem(previewRecommendationListItem, list);
            HorizontalMusicFragment fragment = HorizontalMusicFragment.newInstance(callerSource, 3, recommendationListItem, false, true, id);
            FragmentTransaction compat = getSupportFragmentManager().beginTransaction();
            compat.replace(recommendationContainer.getId(), fragment, null);
            compat.commit();
        }
        if (recommendationListItem != null) {
            /* Animate in if it is hidden */
            if (recommendationRoot.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_up);
                recommendationRoot.startAnimation(animation);
            }
        }
        recommendationRoot.setVisibility(recommendationListItem != null ? View.VISIBLE : View.GONE);
    }

    /**
     * A preview recommendation is applied only while this screen is still up.
     */
    public static boolean isPreviewReady(PreBuyActivity activity) {
        // True only while the activity is neither finishing nor destroyed.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPreviewReadyFor(PreBuyActivity activity) {
        // Same check as isPreviewReady under a second name.
        return isPreviewReady(activity);
    }

    public static String getCallerSource(PreBuyActivity activity) {
        return activity.callerSource;
    }

    /**
     * Base for this activity's network callbacks; outer gives code holding only the callback a
     * reference to the enclosing activity.
     */
    public abstract class DialogHandler implements FullCallback<RingBackToneDTO> {
        public final PreBuyActivity outer = PreBuyActivity.this;
    }
}
