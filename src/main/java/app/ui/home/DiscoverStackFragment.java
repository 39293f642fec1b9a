/*
 * Builds and drives a vertical card stack whose cards come from the connector's card index map,
 * which maps 1-based stack indices to card codes 1001 to 1008. setupRecyclerView turns each code
 * into an ItemConfig card and a background gradient, then reverses the cards so stack index i sits
 * at adapter position count - i. loadAllCards then starts one data load per card, and the
 * callbacks fill or fail that card through setItemData, applyItemError and markItemLoading, each
 * posting a single-item change notice. Scrolling cross-fades two background views between
 * neighbouring gradients and reports when the trending or azan card is on top, while lifecycle
 * callbacks stop auto-scroll and playback. EventBus handlers, registered only under HomeActivity,
 * reload the banner card, rebuild the stack when the free tunes card no longer matches the
 * configuration, and schedule a user status refresh worker while the subscription status is not
 * active.
 */
package app.ui.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.image.circle.AppUtils;
import app.activity.adapter.DiscoverStackAdapter;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.model.holder.StateFlag;
import app.model.holder.VisibilityFlag;
import app.ui.base3.BaseFragment;
import app.ui.Trigger;
import app.pricing.ItemConfig;
import app.prefs.AppPreferences;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Silent;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.ProfileTuneSeeAllActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.UserStatusRefreshWorker;
import com.vallevel.rbt.baseline.widget.cardswiper.StackLayoutManager;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State is shared between the scroll listener, the loaders, the lifecycle callbacks and the event
 * handlers through public fields, so positions and flags written while building the stack are read
 * later on scroll, pause, resume and events.
 */
public class DiscoverStackFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the card type to focus; initArguments reads it
     * back.
     */
    private static final String KEY_STACK_ITEM_TYPE = "key:discover-stack-item-type";
    public RecyclerView recyclerView;
    public View topBackground, bottomBackground;
    /**
     * Cards in adapter order, which is the reverse of stack index order; filled by
     * setupRecyclerView and replaced by reloadStack.
     */
    public List<ItemConfig> cards;
    public DiscoverStackAdapter adapter;
    /**
     * Accumulated vertical scroll in pixels, capped at (stack size - 1) card heights and reset to
     * 0 by reloadStack; its whole part in card heights picks the background pair and its fraction
     * drives the cross-fade.
     */
    public float scrollOffset;
    /**
     * Stack index (1-based key of stackTypes) of the recommendations card, set to -1 by
     * loadAllCards when absent; callers test it with > 0, so both -1 and the initial 0 count as
     * absent.
     */
    public int recommendationsPosition;
    /**
     * Adapter position scrolled to after a build, computed as size - i for the card whose type
     * equals stackItemType.
     */
    public int focusPosition;
    /**
     * Stack indices of the trending, azan, free tunes and banner cards, with the same -1 meaning;
     * free tunes is also compared with -1 in the StateFlag handler.
     */
    public int trendingPosition;
    public int azanPosition;
    public int freeTunesPosition;
    public int bannerPosition;
    /**
     * ready is set through setReady and gates applyTopMargin and the resume refresh; wasPaused is
     * set on pause and not cleared by this class; forceRefresh makes every resume refresh; loading
     * stops overlapping recommendation requests.
     */
    public boolean ready, wasPaused, forceRefresh, loading;
    /**
     * Maps stack indices to card codes; every loop reads keys 1 through size, so the keys are
     * expected to run without gaps.
     */
    public HashMap<Integer, Integer> stackTypes;
    public Trigger stackListener;
    /**
     * ItemConfig card type (2 to 9) to bring into focus; the default 1 matches no card, so
     * focusPosition keeps its previous value.
     */
    public int stackItemType = 1;
    /**
     * Click handler handed to the adapter; when none is set before setupRecyclerView, a default
     * one is built that routes card types to activities.
     */
    public DiscoverStackAdapter.CardActionListener adapterListener;
    /**
     * Background gradients in stack index order (entry i - 1 for key i), not reversed like cards;
     * the scroll listener indexes it by the whole number of card heights scrolled.
     */
    public List<Integer> backgroundResIds;

    /**
     * The card type is kept in the arguments bundle, which Android restores when the fragment is
     * recreated, and read back in initArguments.
     */
    public static DiscoverStackFragment newInstance(int stackType) {
        DiscoverStackFragment fragment = new DiscoverStackFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_STACK_ITEM_TYPE, stackType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static entry points for the request callbacks, forwarding to the instance methods of the
     * given fragment.
     */
    public static void applyItemData(DiscoverStackFragment fragment, int position, Object data) {
        fragment.setItemData(position, data);
    }

    /**
     * Loads the chart with the given tones placed ahead of it at an adapter position.
     */
    public static void requestChartTones(DiscoverStackFragment fragment, int position, List tones) {
        fragment.loadChartTones(position, tones);
    }

    /**
     * Sets the recommendations request guard and returns the value just set.
     */
    public static boolean setLoading(DiscoverStackFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static void requestRecommendations(DiscoverStackFragment fragment, int index) {
        fragment.loadRecommendations(index);
    }

    /**
     * Marks the card at an adapter position as failed with the message and clears its spinner; the
     * change notice is posted to the RecyclerView's queue so it runs later on the main thread.
     */
    public static void applyItemError(DiscoverStackFragment fragment, int position, String message) {
        final ItemConfig config = fragment.cards.get(position);
        config.hasError = true;
        config.errorMessage = message;
        config.loading = false;
        fragment.recyclerView.post(() -> fragment.adapter.notifyItemRangeChanged(position, 1, null));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void initArguments(Bundle bundle) {
        // Keeps the default type when there are no arguments or the key is missing.
        if (bundle != null) {
            stackItemType = bundle.getInt(KEY_STACK_ITEM_TYPE, stackItemType);
        }
    }

    @Override
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_discover);

        // Under DiscoverActivity the host's own background views are cross-faded; otherwise the
        // layout's views are used, the top one given a brand-dependent gradient and both made
        // visible.
        if (getActivity() instanceof DiscoverActivity) {
            topBackground = ((DiscoverActivity) getActivity()).getBackgroundView1();
            bottomBackground = ((DiscoverActivity) getActivity()).getBackgroundView2();
        } else {
            topBackground = view.findViewById(R.id.background_view1);

            getHostActivity();
            String brand = AppPreferences.getInstance().getBrandName();
            if (brand != null && brand.equalsIgnoreCase("idea")) {
                topBackground.setBackground(getResources().getDrawable(R.drawable.bg_gradient_trending2));
            } else {
                topBackground.setBackground(getResources().getDrawable(R.drawable.bg_gradient_trending));
            }
            topBackground.setVisibility(View.VISIBLE);

            bottomBackground = view.findViewById(R.id.background_view2);
            bottomBackground.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Cross-fades the two background views while the stack scrolls.
            @Override
            public void onScrolled(RecyclerView view, int i, int y) {
                float bgTrigger;
                float scroll;
                float outsiderPart;
                float ts;

                // Any vertical movement, up or down, hides the soft keyboard.
                if (y > 0 || y < 0) {
                    AppUtils.hideKeyboard(getAttachedContext(), recyclerView);
                }

                // One card equals the RecyclerView's measured height, so offsets are counted in
                // card heights.
                scroll = recyclerView.getMeasuredHeight();
                scrollOffset += y;

                // Caps the offset at the last card: with 5 cards and a height of 1000 it never
                // exceeds 4000. There is no lower cap, so a negative offset reaches the final else
                // branch.
                if (scrollOffset > (stackTypes.size() - 1) * scroll) {
                    scrollOffset = (stackTypes.size() - 1) * scroll;
                }

                bgTrigger = scrollOffset / scroll;

                // Pixels past the last whole card; exactly on a card boundary it is 0 and the
                // backgrounds and alphas are left as they were.
                outsiderPart = scrollOffset - ((int) bgTrigger) * scroll;

                if (outsiderPart == 0) {
                    return;
                }

                // Fraction of the way to the next card, between 0 and 1.
                ts = outsiderPart / scroll;

                // For bgTrigger between k and k + 1 the top view takes gradient k + 1 and the
                // bottom view gradient k; offset 1500 with height 1000 gives 1.5, so top is entry
                // 2 and bottom entry 1.
                if (bgTrigger > 6f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(7));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(6));
                } else if (bgTrigger > 5f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(6));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(5));
                } else if (bgTrigger > 4f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(5));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(4));
                } else if (bgTrigger > 3f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(4));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(3));
                } else if (bgTrigger > 2f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(3));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(2));
                } else if (bgTrigger > 1f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(2));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(1));
                } else if (bgTrigger > 0f) {
                    topBackground.setBackgroundResource(backgroundResIds.get(1));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(0));
                } else {
                    topBackground.setBackgroundResource(backgroundResIds.get(1));
                    bottomBackground.setBackgroundResource(backgroundResIds.get(0));
                }

                // Top fades in as the fraction grows while bottom fades out: offset 1250 with
                // height 1000 gives top alpha 0.25 and bottom alpha 0.75.
                topBackground.setAlpha(ts);
                bottomBackground.setAlpha(1 - ts);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int i) {
                // Only once scrolling settles: reports whether the trending and azan cards are on
                // top and loads recommendations when their card is reached.
                if (i == RecyclerView.SCROLL_STATE_IDLE) {
                    // Visible means the first visible position equals size - index - 1, floored at
                    // 0; with 5 cards and trending at index 2 it compares against position 2.
                    if (trendingPosition > 0) {
                        AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-trending-stack",
                                ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() == (stackTypes.size() - trendingPosition - 1 < 0 ?
                                        0 : stackTypes.size() - trendingPosition - 1));
                    }

                    if (azanPosition > 0) {
                        AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-azan-stack",
                                ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() == (stackTypes.size() - azanPosition - 1 < 0 ?
                                        0 : stackTypes.size() - azanPosition - 1));
                    }

                    // Turns the offset into a 1-based card count: offset 2000 with height 1000
                    // gives 3, so recommendations at stack index 3 are requested, subject to the
                    // loading guard.
                    int position = (int) (scrollOffset / recyclerView.getMeasuredHeight()) + 1;
                    if (position == recommendationsPosition) {
                        loadRecommendations(recommendationsPosition);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        cards = new ArrayList<>();

        adapter = new DiscoverStackAdapter(cards, getChildFragmentManager());
        // Auto-scroll starts as soon as the adapter exists; onStart restarts it after each stop.
        adapter.startAutoScroll();

        // Registration happens only under HomeActivity and onDestroy unregisters under the same
        // test, so the pair stays balanced.
        if (getActivity() instanceof HomeActivity) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initView(View view) {
        // With a null or empty map no cards, backgrounds or loads are set up, and this class
        // attaches no layout manager or adapter.
        stackTypes = BaselineApplication.instance.getConnector().getCardIndexMap();

        if (stackTypes != null && stackTypes.size() > 0) {
            backgroundResIds = new ArrayList<>();

            // Order matters: setupRecyclerView creates the cards that loadAllCards reaches by
            // position, so loading first would index an empty list.
            applyTopMargin();
            setupRecyclerView();
            loadAllCards();
        }
    }

    public void applyTopMargin() {
        // Does nothing until the fragment is attached and setReady(true) has been called.
        if (!isAdded() || !ready) {
            return;
        }

        Resources res = getResources();

        if (recyclerView != null) {
            int topMargin = (int) res.getDimension(R.dimen.stack_layout_margin_home_top);
            // The cast requires the RecyclerView's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = topMargin;

            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases playback, reports an on-top trending or azan card as hidden and sets wasPaused.
        updateVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before ready every resume refreshes; once ready a resume refreshes only while
        // forceRefresh is set.
        if (forceRefresh || !ready) {
            updateVisibility(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (adapter != null) {
            // Restarts the auto-scroll that onStop cancels on the banner holder.
            adapter.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adapter != null) {
            // Stops banner auto-scroll and recommendation playback while the fragment is not
            // visible.
            if (adapter.bannerHolder != null) {
                adapter.bannerHolder.cancelAutoScroll();
            }

            if (adapter.recommendationHolder != null) {
                adapter.recommendationHolder.stopPlayback();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof HomeActivity) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String createPageTag() {
        return DiscoverStackFragment.class.getSimpleName();
    }

    public final void setupRecyclerView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Item offset for the stack layout is minus one twenty-second of the display height: a
        // 2200 px tall display gives -100.
        int cardVisibleOffset = (int) (metrics.heightPixels / 22f) * -1;

        StackLayoutManager manager = new StackLayoutManager(StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM);
        manager.setItemOffset(cardVisibleOffset);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        // With no item animator, single-item change notices redraw the card without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        getContext();

        // Fires the stack listener on every build while the preference reports the trigger as not
        // yet shown.
        if (!AppPreferences.getInstance().isTriggerShown() && stackListener != null) {
            stackListener.fire();
        }

        // A listener set earlier through setAdapterListener is kept; otherwise the default is
        // built once and reused by later builds.
        if (adapterListener == null) {
            adapterListener = new DiscoverStackAdapter.CardActionListener() {
                @Override
                public void onCardClicked(int position, ItemConfig config) {
                    if (config == null) {
                        return;
                    }

                    // Types 2, 6, 7 and 8 open the store with caller source Store, 3 opens the
                    // see-all list with the card's payload, 5 opens the shuffle chart, and other
                    // types such as 4 and 9 do nothing.
                    switch (config.type) {
                        case 2:
                            Bundle trendingBundle = new Bundle();
                            trendingBundle.putString("key:intent-caller-source", "Store");
                            getHostActivity().launchActivityChecked(StoreActivity.class, trendingBundle, false, false);
                            break;

                        case 3:
                            Object listData = config.payload;
                            Bundle bundle = new Bundle();
                            // The payload is wrapped only when it is a List; otherwise the
                            // activity starts with an empty bundle.
                            if (listData != null && listData instanceof List) {
                                bundle.putSerializable("key:data-list-item", new ListItem(null, (List) listData));
                            }
                            getHostActivity().launchActivityChecked(ProfileTuneSeeAllActivity.class, bundle, false, false);
                            break;

                        case 6:
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("key:intent-caller-source", "Store");
                            getHostActivity().launchActivityChecked(StoreActivity.class, bundle2, false, false);
                            break;

                        case 5:
                            getHostActivity().launchActivityChecked(DynamicShuffleChartActivity.class, null, false, false);
                            break;

                        case 8:
                            Bundle appBundle = new Bundle();
                            appBundle.putString("key:intent-caller-source", "Store");
                            getHostActivity().launchActivityChecked(StoreActivity.class, appBundle, false, false);
                            break;

                        case 7:
                            Bundle offerBundle = new Bundle();
                            offerBundle.putString("key:intent-caller-source", "Store");
                            getHostActivity().launchActivityChecked(StoreActivity.class, offerBundle, false, false);
                            break;
                    }
                }

                @Override
                public void onCardChanged(int position, ItemConfig config) {

                }
            };
        }

        // Reassigned on every build because reloadStack creates a new adapter.
        adapter.listener = adapterListener;

        // Each code adds one background and one card in stack index order: 1005 to type 6, 1001 to
        // 2, 1002 to 3, 1003 to 4, 1004 to 5, 1007 to 8, 1008 to 9 and 1006 to 7.
        for (int i = 1; i <= stackTypes.size(); i++) {
            switch (stackTypes.get(i)) {
                case 1005: {
                    backgroundResIds.add(R.drawable.bg_gradient_recommendations);
                    ItemConfig config = new ItemConfig(6, R.drawable.bg_other_stack_discover);
                    config.title = getString(R.string.card_title_recommendations);
                    config.subTitle = "";
                    config.textColor = R.color.black;
                    cards.add(config);

                    if (stackItemType == 6) {
                        // After the reverse below, stack index i ends at position size - i: with 4
                        // cards, index 1 is added first and lands at position 3.
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1001: {
                    // Background depends on the configured brand.
                    int trendingIconRes = R.drawable.bg_gradient_trending;

                    getHostActivity();
                    String brand = AppPreferences.getInstance().getBrandName();
                    if (brand != null && brand.equalsIgnoreCase("idea")) {
                        trendingIconRes = R.drawable.bg_gradient_trending2;
                    }

                    backgroundResIds.add(trendingIconRes);
                    ItemConfig config = new ItemConfig(2, trendingIconRes, null);
                    config.setActionText(getString(R.string.go_to_store));
                    cards.add(config);

                    if (stackItemType == 2) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1002: {
                    backgroundResIds.add(R.drawable.bg_gradient_profile_tune);
                    ItemConfig config = new ItemConfig(3, R.drawable.bg_other_stack_discover);
                    config.setActionText(getString(R.string.see_more));
                    config.title = getString(R.string.card_title_profile_tunes);
                    config.subTitle = getString(R.string.card_sub_title_profile_tunes);
                    config.textColor = R.color.black;
                    cards.add(config);

                    if (stackItemType == 3) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1003: {
                    backgroundResIds.add(R.drawable.bg_gradient_name_tune);
                    ItemConfig config = new ItemConfig(4, R.drawable.bg_other_stack_discover);
                    config.showSeeAll = true;
                    config.setActionText(getString(R.string.see_more));
                    config.title = getString(R.string.card_title_name_tunes);
                    config.subTitle = getString(R.string.card_sub_title_name_tunes);
                    config.textColor = R.color.black;
                    cards.add(config);

                    if (stackItemType == 4) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1004: {
                    backgroundResIds.add(R.drawable.bg_gradient_music_shuffle);
                    ItemConfig config = new ItemConfig(5, R.drawable.bg_other_stack_discover);
                    config.setActionText(getString(R.string.see_more));
                    config.title = getString(R.string.card_title_music_shuffles);
                    config.subTitle = getString(R.string.card_sub_title_music_shuffles);
                    config.textColor = R.color.black;
                    cards.add(config);

                    if (stackItemType == 5) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1007: {
                    backgroundResIds.add(R.drawable.bg_gradient_azan);
                    ItemConfig config = new ItemConfig(8, R.drawable.bg_gradient_azan, null);
                    config.setActionText(getString(R.string.go_to_store));
                    cards.add(config);

                    if (stackItemType == 8) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1008: {
                    backgroundResIds.add(R.drawable.bg_gradient_free_tunes);
                    ItemConfig config = new ItemConfig(9, R.drawable.bg_other_stack_discover);
                    config.title = getString(R.string.card_title_free_tunes);
                    config.subTitle = "";
                    config.textColor = R.color.black;
                    cards.add(config);

                    if (stackItemType == 9) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

                case 1006: {
                    backgroundResIds.add(R.drawable.bg_gradient_banner);
                    ItemConfig config = new ItemConfig(7, R.drawable.bg_other_stack_discover);
                    config.subTitle = "";
                    config.textColor = R.color.transparent;
                    cards.add(config);

                    if (stackItemType == 7) {
                        focusPosition = stackTypes.size() - i;
                    }
                    break;
                }

            }
        }

        // Reversing in place puts stack index 1 last, matching the count - i positions used by
        // loadAllCards and focusPosition.
        Collections.reverse(cards);

        // The scroll waits 100 ms when the focus is the last position and 200 ms otherwise; with
        // no matching card it goes to focusPosition's previous value, 0 on a first build.
        final int focusWait = focusPosition == stackTypes.size() - 1 ? 100 : 200;
        recyclerView.postDelayed(() -> recyclerView.scrollToPosition(focusPosition), focusWait);
    }

    public final void loadAllCards() {
        int position;
        boolean recommendationsEnabled;

        // All five positions are reset to -1 first so a card missing from a rebuilt map reads as
        // absent.
        recommendationsEnabled = BaselineApplication.instance.getConnector().isRecommendationEnabled();
        recommendationsPosition = -1;
        trendingPosition = -1;
        azanPosition = -1;
        freeTunesPosition = -1;
        bannerPosition = -1;

        // First pass records where each special card sits; if a code appears twice the later index
        // wins.
        for (int i = 1; i <= stackTypes.size(); i++) {
            if (stackTypes.get(i) == 1005) {
                recommendationsPosition = i;
            } else if (stackTypes.get(i) == 1001) {
                trendingPosition = i;
            } else if (stackTypes.get(i) == 1007) {
                azanPosition = i;
            } else if (stackTypes.get(i) == 1008) {
                freeTunesPosition = i;
            } else if (stackTypes.get(i) == 1006) {
                bannerPosition = i;
            }
        }

        // Second pass starts one load per card, each turning stack index i into adapter position
        // count - i.
        for (int i = 1; i <= stackTypes.size(); i++) {
            switch (stackTypes.get(i)) {
                case 1005:
                    // Loads here only when the connector enables recommendations; the scroll
                    // listener and resume check only the position, so they can still load them
                    // later.
                    if (recommendationsEnabled) {
                        loadRecommendations(i);
                    }
                    break;

                case 1001:
                    // Trending passes the recommendations index on to its response handler.
                    loadStackCard(i, recommendationsPosition);
                    break;

                case 1002:
                    position = adapter.getItemCount() - i;
                    markItemLoading(position);

                    // When the app config names a silent track, that tone is fetched by id and the
                    // break leaves the switch; otherwise the chart loads with no tones in front.
                    if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                        Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();
                        if (silent != null && !TextUtils.isEmpty(silent.getTrackid())) {
                            String id = silent.getTrackid();
                            BaselineApplication.instance.getConnector().fetchRingbackById(id, false, new SilentToneCallback(this, position));
                            break;
                        }
                    }

                    loadChartTones(position, null);
                    break;

                case 1003:
                    // Name tunes need no request: the card gets an empty list and its loading
                    // state is cleared at once.
                    int nameTunePosition = adapter.getItemCount() - i;
                    setItemData(nameTunePosition, new ArrayList<RingBackToneDTO>());
                    break;

                case 1004:
                    position = adapter.getItemCount() - i;
                    markItemLoading(position);

                    BaselineApplication.instance.getConnector().loadShuffleChart(new ChartsToItemCallback(this, position));
                    break;

                case 1007:
                    position = adapter.getItemCount() - i;
                    markItemLoading(position);

                    BaselineApplication.instance.getConnector().fetchAzanChart(new ChartTracksCallback(this, position));
                    break;

                case 1008:
                    position = adapter.getItemCount() - i;
                    markItemLoading(position);

                    BaselineApplication.instance.getConnector().fetchFreeTuneChart(0, new DynamicChartCallback(this, position));
                    break;

                case 1006:
                    // Banners take the stack index and convert it to a position themselves.
                    loadStackData(i);
                    break;
            }
        }
    }

    public final void reloadStack() {
        scrollOffset = 0;
        // Both backgrounds are reset from the old gradient list before it is replaced, so this
        // needs an earlier non-empty build.
        topBackground.setBackgroundResource(backgroundResIds.get(0));
        bottomBackground.setBackgroundResource(backgroundResIds.get(0));
        cards = new ArrayList<>();
        // A fresh list and adapter replace the old ones; setupRecyclerView below attaches the new
        // adapter and refills the cards.
        adapter = new DiscoverStackAdapter(cards, getChildFragmentManager());
        adapter.startAutoScroll();

        stackTypes = BaselineApplication.instance.getConnector().getCardIndexMap();

        if (stackTypes != null && stackTypes.size() > 0) {
            backgroundResIds = new ArrayList<>();

            applyTopMargin();
            setupRecyclerView();
            loadAllCards();
        }
    }

    public final void loadStackCard(int index, int recommendationPosition) {
        // Converts the stack index to an adapter position before showing the spinner and
        // requesting the trending chart.
        int position = adapter.getItemCount() - index;
        markItemLoading(position);

        ChartsResponseHandler callback = new ChartsResponseHandler(this, position, recommendationPosition);
        BaselineApplication.instance.getConnector().loadHomeTrendingChart(callback);
    }

    public final void loadChartTones(int position, List<RingBackToneDTO> topTones) {
        // The result holds the given top tones first, then page 0 of the ringback chart; with null
        // tones it is the chart alone.
        List<RingBackToneDTO> result = new ArrayList<>();

        BaselineApplication.instance.getConnector().loadRingbackChart(0, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ChartItemDTO dto = (ChartItemDTO) data;

                // Replies can arrive after the fragment is detached, so they stop before touching
                // cards or resources.
                if (!isAdded()) {
                    return;
                }

                if (topTones != null) {
                    result.addAll(topTones);
                }

                if (dto != null) {
                    result.addAll(dto.getRingBackToneDTOS());
                }

                applyItemData(DiscoverStackFragment.this, position, result);
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) {
                    return;
                }

                applyItemError(DiscoverStackFragment.this, position, message);
            }
        });
    }

    public final void loadStackData(final int index) {
        final int position = adapter.getItemCount() - index;
        markItemLoading(position);

        BaselineApplication.instance.getConnector().loadBanners(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List list = (List) data;

                if (!isAdded()) {
                    return;
                }

                // A non-empty list becomes the card data; an exception while applying it becomes
                // an error with an empty message, and a null or empty list shows the no-data text.
                if (list != null && list.size() > 0) {
                    try {
                        applyItemData(DiscoverStackFragment.this, position, list);
                    } catch (Exception e) {
                        applyItemError(DiscoverStackFragment.this, position, "");
                    }
                } else {
                    applyItemError(DiscoverStackFragment.this, position, getString(R.string.app_error_no_data_title));
                }
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) {
                    return;
                }

                applyItemError(DiscoverStackFragment.this, position, message);
            }
        });
    }

    public final void loadRecommendations(int index) {
        // Skips when the card is absent (index -1) or a request is already in flight, so scroll
        // and resume can call this repeatedly.
        if (index < 1 || loading) {
            return;
        }

        loading = true;

        final int position = adapter.getItemCount() - index;
        markItemLoading(position);

        BaselineApplication.instance.getConnector().loadDailyRecommendation(0, null, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                RecommendationDTO dto = (RecommendationDTO) data;
                // The guard is cleared before the isAdded check so a detached fragment does not
                // block later requests.
                loading = false;

                if (!isAdded()) {
                    return;
                }

                // Only a recommendation set with at least one item is shown; otherwise the card
                // shows the no-data text.
                if (dto != null && dto.getItemCount() > 0) {
                    setItemData(position, dto);
                } else {
                    applyItemError(DiscoverStackFragment.this, position, getString(R.string.app_error_no_data_title));
                }
            }

            @Override
            public void onFailure(String message) {
                loading = false;
                if (!isAdded()) {
                    return;
                }

                applyItemError(DiscoverStackFragment.this, position, message);
            }
        });
    }

    public void updateVisibility(boolean show) {
        // Showing broadcasts visible for an on-top trending or azan card only after a pause, then
        // requests recommendations; hiding releases a playing player, broadcasts hidden for an
        // on-top card and sets wasPaused.
        if (show) {
            if (trendingPosition > 0 && wasPaused && ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() ==
                    (stackTypes.size() - trendingPosition - 1 < 0 ? 0 : stackTypes.size() - trendingPosition - 1)) {
                AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-trending-stack", true);
            }

            if (azanPosition > 0 && wasPaused && ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() ==
                    (stackTypes.size() - azanPosition - 1 < 0 ? 0 : stackTypes.size() - azanPosition - 1)) {
                AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-azan-stack", true);
            }

            if (recommendationsPosition > 0) {
                loadRecommendations(recommendationsPosition);
            }
        } else {
            if (getManager().isPlaying()) {
                getManager().release();
            }

            if (trendingPosition > 0 && ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() ==
                    (stackTypes.size() - trendingPosition - 1 < 0 ? 0 : stackTypes.size() - trendingPosition - 1)) {
                AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-trending-stack", false);
            }

            if (azanPosition > 0 && ((StackLayoutManager) recyclerView.getLayoutManager()).getFirstVisibleItemPosition() ==
                    (stackTypes.size() - azanPosition - 1 < 0 ? 0 : stackTypes.size() - azanPosition - 1)) {
                AppUtils.sendVisibilityBroadcast(getAttachedContext(), "key:visibility-change-azan-stack", false);
            }

            wasPaused = true;
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setForceRefresh(boolean refresh) {
        this.forceRefresh = refresh;
    }

    public final void markItemLoading(int position) {
        // Clears the error and shows loading; position is an adapter position and must lie within
        // cards.
        ItemConfig config = cards.get(position);
        config.loading = true;
        config.hasError = false;
        recyclerView.post(() -> adapter.notifyItemRangeChanged(position, 1, null));
    }

    public final void setItemData(int position, Object data) {
        // Stores the payload and clears loading and error, then posts the change notice for that
        // one position.
        final ItemConfig config = cards.get(position);
        config.payload = data;
        config.hasError = false;
        config.loading = false;
        recyclerView.post(() -> adapter.notifyItemRangeChanged(position, 1, null));
    }

    /**
     * Setters return this so they can be chained after newInstance.
     */
    public DiscoverStackFragment setStackListener(Trigger stackListener) {
        this.stackListener = stackListener;
        return this;
    }

    public DiscoverStackFragment setAdapterListener(DiscoverStackAdapter.CardActionListener adapterListener) {
        this.adapterListener = adapterListener;
        return this;
    }

    //
    //  Event handlers start here...
    //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserStatusRefreshWorker.StatusRefreshEvent event) {
        getHostActivity();
        AppUtils.logMessage("user_status");

        // A null or non-active status fetches the store string, handing this fragment to the
        // callback.
        String userType = BaselineApplication.instance.getConnector().getSubscriptionStatus();
        if (userType == null || !userType.equalsIgnoreCase(APIRequestParameters.UserType.ACTIVE.getValue())) {
            BaselineApplication.instance.getConnector().fetchStoreString(new SubscriptionStatusCallback(this));
        }
    }

    /**
     * After a status refresh the stack is brought in line with the new status, and while the user
     * is still not active the next refresh is scheduled, as for an enabled StateFlag.
     */
    public void onSubscriptionStatusRefreshed() {
        // The StateFlag path reads resources and views, so it runs only while attached.
        if (isAdded()) {
            onMessageEvent(new StateFlag(true));
        }
    }

    /**
     * Sticky, so registering delivers the last posted StateFlag straight away, besides later
     * posts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateFlag event) {
        if (event.enabled) {
            boolean reloadNeeded;

            // Refreshes the banners whenever the stack has a banner card.
            if (bannerPosition > 0) {
                loadStackData(bannerPosition);
            }

            //
            //  Reload the whole stack when the free tunes card no longer matches the configuration.
            //

            reloadNeeded = BaselineApplication.instance.getConnector().hasFreeTuneCard() ? freeTunesPosition == -1 : freeTunesPosition > 0;

            // A connector free tunes card with freeTunesPosition at -1, or none with it positive,
            // rebuilds the stack 600 ms later on this main-thread Handler; the initial 0 triggers
            // neither.
            if (reloadNeeded) {
                new Handler().postDelayed(this::reloadStack, 600);
            }

            //
            //  Schedules a user status refresh while the user is not active.
            //

            String userType = BaselineApplication.instance.getConnector().getSubscriptionStatus();
            // Unlike the StatusRefreshEvent handler, a null status schedules nothing here.
            if (userType != null && !userType.equalsIgnoreCase(APIRequestParameters.UserType.ACTIVE.getValue())) {
                getHostActivity();
                AppUtils.logMessage("user_status");

                getHostActivity();
                // Delay in seconds from the feature config.
                int duration = AppFeatureConfig.getPendingActivityRefreshDuration2();

                // One-shot worker delayed by that many seconds, run only with a network connection
                // and tagged user_status.
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UserStatusRefreshWorker.class)
                        .setInitialDelay(duration, TimeUnit.SECONDS)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .addTag("user_status").build();

                WorkManager.getInstance().enqueue(request);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibilityFlag event) {
        // Reloads banners when visibility is turned on and the stack has a banner card.
        if (event.enabled && bannerPosition > 0) {
            loadStackData(bannerPosition);
        }
    }
}
