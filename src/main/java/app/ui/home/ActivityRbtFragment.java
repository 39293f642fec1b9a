/*
 * Shows the user's active ringback selections followed by a paged history list, and lets the user
 * delete, set again or share each entry. loadData resets the shared items list and the paging
 * counters, asks the connector for the user's songs, and hands the response to populateList, which
 * appends header, divider and content rows to the same list the adapter draws. loadMore then
 * requests history pages of ten through fetchHistorySongs and shows a placeholder row while each
 * page loads. Row taps and switch toggles arrive through elementCallback and lead to showActions,
 * openItem or confirmDelete, which either restore the row with replaceItem or reload everything
 * after a server change. When an active rule awaits activation, a pending time is stored and a
 * network-constrained WorkManager job is queued, and its refresh event or a later visibility check
 * reloads the page.
 */
package app.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.activity.adapter.ActivityAdapter;
import app.ui.base.BaseActivity;
import app.ui.SharedElementCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.ui.confirmation.RatingManager;
import app.model.holder.ListHolder;
import app.model.holder.ModeFlag;
import app.model.holder.VisibilityFlag;
import app.ui.base3.BaseFragment;
import app.pricing.PriceDetail;
import app.pricing.SubscriptionInfo;
import app.net.callback.ResultCallback;
import app.prefs.AppPreferences;
import app.deeplink.intent.ShareLinkBuilder;
import app.zendanix.tuneplans.CallerTuneSheet;
import app.zendanix.tuneplans.SetCallerTuneBottomSheet;
import app.zendanix.tuneplans.SetNameTuneSheet;
import app.zendanix.tuneplans.SetProfileTuneSheet;
import app.zendanix.tuneplans.SetShuffleSheet;
import app.ui.dialog.BottomSheetItem;
import app.ui.dialog.RingBackSheetDialog;
import app.image.circle.AppState;
import app.image.circle.PermissionConstants;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.PendingActivityRefreshWorker;
import com.vallevel.rbt.du.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The views found in bindViews, and the adapter and list made in initData, must all exist before
 * loadData runs, because it touches each of them without null checks.
 */
public class ActivityRbtFragment extends BaseFragment {
    public static final String TAG = ActivityRbtFragment.class.getSimpleName();

    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView loadingText;
    public AppCompatButton retryButton;
    public ViewGroup loadingContainer;
    /**
     * Backing list for the adapter, so every add, remove or set here must be followed by an
     * adapter notify call; populateList appends to it, and removeLoadingItem drops its last row.
     */
    public ArrayList<PriceDetail> items;
    public RecyclerView recyclerView;
    public Dialog dialog;
    public ActivityAdapter adapter;
    /**
     * Set only through applyVisibility, and only when baseActivity is set, then cleared in
     * onPause; it decides whether ListHolder events reload the page and whether a pending refresh
     * event is acted on.
     */
    public boolean visibleToUser;
    public BaseActivity baseActivity;

    /**
     * History paging state: nextOffset is the offset for the next fetchHistorySongs call, and both
     * it and loadedCount grow by 10 per history page; totalCount is -1 until the first history
     * response reports its total. Example: with a total of 25, pages are fetched at offsets 0, 10
     * and 20, after which loadedCount is 30 and loadMore requests nothing more.
     */
    public int nextOffset;
    public int totalCount;
    public int loadedCount;
    /**
     * Null until the first ContactLoadTask finishes and a list afterwards, possibly empty, so
     * loadData starts only one contact load; the item builders read it when contact permission is
     * granted.
     */
    public ArrayList<ContactModelDTO> contacts;
    /**
     * Created on the first delete and reused for every later one.
     */
    public Dialog progressDialog;
    /**
     * Used both to parse and to reformat play rule set times, so only the leading day part of a
     * timestamp survives.
     */
    public SimpleDateFormat dateFormat;
    public FrameLayout emptyLayout;
    public AppCompatImageView emptyImage;
    public TextView goToStoreButton;
    /**
     * Shown over the list in onResume when the user status action blocks interaction.
     */
    public ViewGroup blockOverlay;

    /**
     * Receives row events from the adapter: a tap on the row body opens the action sheet, while a
     * toggle of the row's switch either deletes an active item or sets a history or download-mode
     * item again.
     */
    public SharedElementCallback elementCallback = new SharedElementCallback() {
        @SafeVarargs
        @Override
        public final void onItemAction(View sharedView, PriceDetail data, int position,
                                       Pair<View, String>... pairs) {
            int sharedViewId = sharedView.getId();

            // Rows of view type 4 and 10 ignore body taps, so only other row types reach
            // showActions from here.
            if (sharedViewId == R.id.parent_layout) {
                if (data.viewType == 4 || data.viewType == 10) {
                    return;
                }
                showActions(position, data);

            } else {
                if (sharedViewId == R.id.switch_button) {
                    // activeSelectedItem is true when the switch now reads unchecked, that is, the
                    // user switched a row off. Only non-history rows are deleted this way, and
                    // outside selection model 2 only when the item is not in download mode.
                    boolean checked = ((SwitchCompat) sharedView).isChecked();
                    boolean activeSelectedItem = !checked;
                    if (activeSelectedItem && !data.history && (AppFeatureConfig.isSelectionModel2()
                            || !AppFeatureConfig.isSelectionModel2() && !data.info.downloadModel)) {
                        Object type = data.info.item;
                        boolean check = true;
                        // Rows whose ringback sub type is RINGBACK_AZAN or RINGBACK_PROFILE skip
                        // the last-selection guard and go straight to confirmDelete.
                        if (type instanceof RingBackToneDTO) {
                            RingBackToneDTO entity = (RingBackToneDTO) type;
                            if (entity.getSubType() == APIRequestParameters.EModeSubType.RINGBACK_AZAN
                                    || entity.getSubType() == APIRequestParameters.EModeSubType.RINGBACK_PROFILE) {
                                check = false;
                            }
                        }

                        if (check) {
                            // Defaults to true, so a failure reading the feature config leaves
                            // deletion allowed; only an explicit false together with a single
                            // active tune blocks it.
                            boolean isNotDeleteAllowed = true;
                            try {
                                isNotDeleteAllowed = BaselineApplication.instance.getConnector().getFeatureConfig().isDeleteLastSelection();

                            } catch (Exception e) {
                            }
                            if (!isNotDeleteAllowed && BaselineApplication.instance.getConnector().hasSingleActiveTune()) {
                                // Putting the same data back at this position makes the adapter
                                // rebind the row from its unchanged data before the warning is
                                // shown.
                                replaceItem(position, data);
                                showSecondSnackBar(AppSnackBar.Type.WARNING,
                                        getString(R.string.delete_last_selection_not_allowed_msg));
                                return;
                            }
                        }

                        confirmDelete(position, data);
                    } else if (!activeSelectedItem && (data.history
                            || (!AppFeatureConfig.isSelectionModel2() && data.info.downloadModel))) {
                        openItem(position, data);
                    }
                }
            }
        }
    };

    /**
     * Retry starts a full reload, which hides the error state again.
     */
    public View.OnClickListener retryClickListener = view -> {
        loadData();
    };

    /**
     * True when an active item's play rule awaits activation. populateList resets it at the start
     * of each active-list pass and sets it while scanning; populateList and applyVisibility read
     * it.
     */
    public boolean pendingState = false;

    @Override
    public String createPageTag() {
        return ActivityRbtFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_act_rbt;
    }

    @Override
    public void initArguments(Bundle arguments) {
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void initData() {
        // The same list object is handed to the adapter, so rows added to items here become the
        // adapter's rows once it is notified.
        items = new ArrayList<>();
        adapter = new ActivityAdapter("Activity page", items, elementCallback);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Registered here and unregistered in onDestroy, so ListHolder and refresh events reach
        // this fragment for its whole life, including while it is hidden.
        EventBus.getDefault().register(this);
    }

    /**
     * Resets the page to its loading state and reloads from the first page. The list is cleared at
     * once, but the adapter is told only on a later frame and only when the list had rows. The
     * success callback clears the list and the counters again, so population starts from an empty
     * list whatever was added while the request was outstanding.
     */
    public final void loadData() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        int size = items.size();
        items.clear();

        nextOffset = 0;
        totalCount = -1;
        loadedCount = 0;
        if (size > 0) {
            recyclerView.post(() -> adapter.notifyDataSetChanged());
        }
        BaselineApplication.instance.getConnector().loadUserSongs(true, new ResultCallback<ListOfSongsResponseDTO>() {
            @Override
            public void onSuccess(ListOfSongsResponseDTO responseDTO) {
                // Responses that arrive after the fragment is detached are dropped, since
                // populateList and the views need an attached fragment.
                if (isAdded()) {
                    items.clear();

                    nextOffset = 0;
                    totalCount = -1;
                    loadedCount = 0;

                    adapter.loadRequested = false;

                    boolean permission = AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions);
                    // Contacts are read only once. When permission exists and they are not loaded
                    // yet, ContactLoadTask reads them first and then calls populateList and
                    // loadMore itself; otherwise the active list is built straight away.
                    if (contacts == null && permission) {
                        adapter.loadRequested = false;
                        new ContactLoadTask(getHostActivity(), responseDTO, true).execute();
                    } else {
                        // Builds the active section, scrolls to the top, and lets loadMore append
                        // the history placeholder or show the empty state; the two flag events are
                        // posted only on this path, not after a contact load.
                        populateList(ActivityRbtFragment.this, responseDTO, false);
                        recyclerView.scrollToPosition(0);
                        adapter.loadRequested = false;
                        loadMore();
                        EventBus.getDefault().post(new ModeFlag(true));
                        EventBus.getDefault().post(new VisibilityFlag(true));
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                // Without history support, the no-play-rule and no-subscription error texts count
                // as an empty active list, and loadMore then finds no rows and shows the empty
                // layout; any other error shows the retry state. With history support, every
                // failure moves on to the history pages.
                if (!AppFeatureConfig.isUserRbtHistorySupported2()) {
                    if (errorMsg.equalsIgnoreCase(getString(R.string.GET_PLAYRULE_API_RBT_PLAY_RULE_NOT_EXIST))
                            || errorMsg.equalsIgnoreCase(getString(R.string.GET_PLAYRULE_API_RBT_SUB_DOESNT_EXIST))) {
                        adapter.loadRequested = false;
                        loadMore();
                    } else {
                        showErrorState(errorMsg);
                    }
                } else {
                    adapter.loadRequested = false;
                    loadMore();
                }

            }
        });
    }

    /**
     * Reflects the last populateList scan and does not query the server.
     */
    public boolean hasPendingActivity() {
        return pendingState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The stored pending time is cleared before anything loads, so a refresh event or
        // visibility check does nothing until populateList finds a pending rule again. The
        // recycler keeps up to 100 off-screen rows and uses no item animator, and then the first
        // load starts.
        AppState.ensureInstance();
        BaselineApplication application = BaselineApplication.instance;
        AppPreferences.getInstance().setActivityPendingTime(0L);
        super.onActivityCreated(savedInstanceState);

        recyclerView.setHasFixedSize(false);
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setItemAnimator(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(adapter);

        loadData();
    }

    @Override
    public void onDestroy() {
        AppState.ensureInstance();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The store button casts the host to HomeActivity to navigate, so this page must live in a
     * HomeActivity; retry reuses retryClickListener.
     */
    @Override
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.activity_rbt_recycler_view);
        blockOverlay = view.findViewById(R.id.activity_rbt_recycler_frame);

        loadingContainer = view.findViewById(R.id.container_loading);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        retryButton = view.findViewById(R.id.btn_retry_loading);

        emptyLayout = view.findViewById(R.id.empty_activity_parent_layout);
        emptyImage = view.findViewById(R.id.empty_activity_parent_image);
        goToStoreButton = view.findViewById(R.id.empty_activity_go_to_store);
        goToStoreButton.setOnClickListener(v -> {
            HomeActivity homeActivity = (HomeActivity) getHostActivity();
            homeActivity.bindTarget(ActivityRbtFragment.this, ShuffleListFragment.class, null);
        });
        retryButton.setOnClickListener(retryClickListener);
    }

    /**
     * A ListHolder event reloads the list only while the page is hidden; while the page is
     * visible, the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListHolder eventMessage) {
        AppState.ensureInstance();
        if (!visibleToUser) {
            loadData();
        }
    }

    /**
     * Clearing the flag makes refresh and ListHolder events behave as for a hidden page until
     * onResume calls applyVisibility again.
     */
    @Override
    public void onPause() {
        super.onPause();
        visibleToUser = false;
    }

    /**
     * Runs on the main thread when the refresh worker reports. A zero stored pending time means
     * the state was already cleared, so nothing happens. Otherwise a visible page clears the time,
     * logs, reloads and checks the subscription, while a hidden page leaves the time stored for
     * applyVisibility to act on later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPendingRefresh(PendingActivityRefreshWorker.RefreshEvent message) {
        getPageTag();
        AppState.ensureInstance();
        getPageTag();
        String logText = "onPendingRefresh mIsVisibleToUser" + visibleToUser;
        AppState.ensureInstance();
        getActivity();
        long lastPendingStateTime = AppPreferences.getInstance().preferences.getLong("activity_pending_in_millies", 0L);
        if (lastPendingStateTime == 0) {
            return;
        }
        if (visibleToUser) {
            getActivity();
            AppPreferences.getInstance().setActivityPendingTime(0L);
            getActivity();
            AppUtils.logMessage("activity_refresh");
            loadData();
            refreshUserSubscription();
        }
    }

    /**
     * Does nothing when the connector already reports an ACTIVE status; otherwise it asks the
     * connector for the store string, and neither callback changes the UI here.
     */
    public final void refreshUserSubscription() {
        String status = BaselineApplication.instance.getConnector().getSubscriptionStatus();
        if (status != null && status.equalsIgnoreCase(APIRequestParameters.UserType.ACTIVE.getValue())) {
            return;
        }
        BaselineApplication.instance.getConnector().fetchStoreString(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                getPageTag();
                AppState.ensureInstance();
            }

            @Override
            public void onFailure(String reason) {
                getPageTag();
                String logText = "refreshUserSubscriptionStatus failure " + reason;
                AppState.ensureInstance();
            }
        });
    }

    /**
     * Rechecks the block state on every resume, so a change in user status takes effect without a
     * reload, and then treats the page as visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        UserStatusActionDataModel blockModel = BaselineApplication.instance.getConnector().getUserStatusAction();
        blockOverlay.setVisibility(blockModel != null && blockModel.isBlockUserInteraction() ? View.VISIBLE : View.GONE);

        applyVisibility(true);
    }

    /**
     * With history support, a page is requested when the total is still unknown (-1), or when
     * fewer rows than the total are loaded and no request is in flight. Because && binds tighter
     * than ||, an unknown total requests a page whatever the in-flight flag says. Without history
     * support, this only shows the empty layout when the list has no rows.
     */
    public final void loadMore() {
        if (AppFeatureConfig.isUserRbtHistorySupported2()) {
            if (totalCount == -1 || loadedCount < totalCount && !adapter.loadRequested) {
                int lastIndex = items.size();
                // Placeholder row shown while the next page loads
                items.add(new PriceDetail());
                // lastIndex is captured before the post, so the insert notice names the
                // placeholder's own position, which populateList or removeLoadingItem later
                // removes.
                recyclerView.post(() -> adapter.notifyItemRangeInserted(lastIndex, 1));
                // The page at nextOffset is fetched, and its result goes to a
                // SongsResponseCallback built with this fragment.
                BaselineApplication.instance.getConnector().fetchHistorySongs(nextOffset, new SongsResponseCallback(this));
            }
        } else {
            if (items.size() == 0) {
                showEmpty();
            }
        }
    }

    public final void showEmpty() {
        // Skipped while the fragment is detached or being removed, because the views and resources
        // may be gone.
        if (!isAdded() || isRemoving()) {
            return;
        }

        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);


        emptyLayout.setVisibility(View.VISIBLE);
        AppUtils.loadDrawableInto(emptyImage, R.drawable.activity_empty_bg);
    }

    /**
     * Only forwards to the superclass; the visibility logic runs through applyVisibility, which
     * onResume calls.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns before recording visibility while no host activity has been set through setActivity.
     * On becoming visible, it redraws the divider row, asks once for contact permission, and
     * reloads when a pending activation has waited past the refresh duration.
     */
    public void applyVisibility(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (baseActivity == null)
            return;
        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            if (items != null && items.size() > 1) {
                // Index 1 holds the view type 9 divider that populateList adds right after the
                // active header, so that row is redrawn each time the page becomes visible.
                if (items.get(1).viewType == 9) {
                    if (adapter != null) {
                        try {
                            recyclerView.post(() -> adapter.notifyItemChanged(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            getAttachedContext();
            // The stored flag is set only on denial, so a user who denied is not asked again; once
            // permission is granted, the hasPermissions check stops further requests.
            boolean contactPermissionAskedFirstTime = AppPreferences.getInstance().preferences.getBoolean("app_contact_touch_status", false);
            if (!contactPermissionAskedFirstTime) {
                if (!AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                    if (baseActivity != null) {
                        baseActivity.permissionCallback = new BaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                // With contact sync supported, the grant is recorded and an
                                // account is added. The contacts are then read only when the
                                // cached songs response has ringback or chart items that could
                                // show caller names.
                                if (AppFeatureConfig.isContactSyncSupported2()) {
                                    getAttachedContext();
                                    AppPreferences.getInstance().setContactPermissionGranted(true);
                                    BaselineApplication.instance.getConnector().addAccount(getActivity());
                                }
                                ListOfSongsResponseDTO responseDTO = BaselineApplication.instance.getConnector().getSongsResponse();
                                if (responseDTO != null &&
                                        (((responseDTO.getRingBackToneDTOS() != null && responseDTO.getRingBackToneDTOS().size() > 0) ||
                                                (responseDTO.getChartItemDTO() != null && responseDTO.getChartItemDTO().size() > 0)))) {
                                    new ContactLoadTask(baseActivity, responseDTO, true).execute();
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                if (AppFeatureConfig.isContactSyncSupported2()) {
                                    getAttachedContext();
                                    AppPreferences.getInstance().setContactPermissionGranted(false);

                                }
                                getAttachedContext();
                                SharedPreferences.Editor editor = AppPreferences.getInstance().preferences.edit();
                                editor.putBoolean("app_contact_touch_status", true);
                                editor.apply();
                            }
                        };
                    }
                    if (AppFeatureConfig.isSpecialCallerSupported2()) {
                        // Request code 101 goes with the callback installed above, and the request
                        // is made only when special caller is supported.
                        baseActivity.checkAndRequestPermissions(101, baseActivity.permissionCallback, PermissionConstants.contactPermissions);
                    }
                }
            }

            // Example: with a refresh duration of 60 seconds and a pending time stored 90,000 ms
            // ago, the interval is 90 seconds, which exceeds 60, so the stored time is cleared and
            // the page reloads; at exactly 60 seconds it does not. A zero stored time means no
            // pending wait was recorded, so nothing happens.
            if (hasPendingActivity()) {
                int refreshTime = AppFeatureConfig.getPendingActivityRefreshDuration2();
                getActivity();
                long lastPendingStateTime = AppPreferences.getInstance().preferences.getLong("activity_pending_in_millies", 0L);
                if (lastPendingStateTime == 0) {
                    getPageTag();
                    String logText = "setUserVisibleHint lastPendingStateTime = " + lastPendingStateTime;
                    AppState.ensureInstance();
                    return;
                }
                long currentTime = System.currentTimeMillis();
                long currentInterval = (currentTime - lastPendingStateTime) / 1000L;
                if (currentInterval > refreshTime) {
                    getPageTag();
                    AppState.ensureInstance();
                    getActivity();
                    AppUtils.logMessage("activity_refresh");
                    getActivity();
                    AppPreferences.getInstance().setActivityPendingTime(0L);
                    loadData();
                    refreshUserSubscription();
                }
            }
        }
    }

    public void onDataReady() {

    }

    /**
     * Maps the row's view type to the action type the sheet expects (3 to 1, 4 to 2, 6 to 3, 7 to
     * 4, 10 to 5, anything else to 0) and builds its menu. Delete is offered for active rows with
     * no rule awaiting activation, under selection model 2 or in download mode. Set is offered for
     * history rows. Share is offered for action type 1 when sharing is supported, or for action
     * type 4 when the chart item is a station. With no entries, no sheet appears.
     */
    public final void showActions(int position, PriceDetail data) {
        if (data == null) {
            return;
        }

        int actionType = 0;
        switch (data.viewType) {
            case 3:
                actionType = 1;
                break;
            case 4:
                actionType = 2;
                break;
            case 6:
                actionType = 3;
                break;
            case 7:
                actionType = 4;
                break;
            case 10:
                actionType = 5;
                break;
        }

        List<BottomSheetItem> sheetItems = new ArrayList<>();
        BottomSheetItem itemDelete = new BottomSheetItem(1, getString(R.string.delete));
        BottomSheetItem itemSet = new BottomSheetItem(2, getString(R.string.set_small));
        BottomSheetItem itemShare = new BottomSheetItem(3, getString(R.string.share));
        boolean isActive = false;
        if (!data.history) {
            SubscriptionInfo info = data.info;
            Object type = info.item;

            // Play rules are looked up by the item's id: a ringback id is used as it is, and a
            // chart id is turned into a string first.
            String id = null;
            if (type != null) {
                if (type instanceof RingBackToneDTO) {
                    id = ((RingBackToneDTO) type).getId();
                } else if (type instanceof ChartItemDTO) {
                    id = String.valueOf(((ChartItemDTO) type).getId());
                }

                if (!TextUtils.isEmpty(id)) {
                    List<PlayRuleDTO> playRuleDTOS = BaselineApplication.instance.getConnector().getPlayRules(id);
                    if (playRuleDTOS != null && playRuleDTOS.size() > 0) {
                        for (PlayRuleDTO playRuleDTO : playRuleDTOS) {
                            // isActive ends up true when any rule's status matches
                            // ACTIVATION_PENDING, and such a row gets no Delete entry.
                            if (playRuleDTO != null && !TextUtils.isEmpty(playRuleDTO.getStatus())
                                    && playRuleDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                                isActive = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (!isActive && (AppFeatureConfig.isSelectionModel2() || info.downloadModel)) {
                sheetItems.add(itemDelete);
            }
        }
        if (data.history) {
            sheetItems.add(itemSet);
        }

        if (AppFeatureConfig.isShareContentSupported2() && actionType == 1) {
            sheetItems.add(itemShare);
        } else if (actionType == 4) {
            Object downloadObject = data.info.item;
            if (downloadObject != null && downloadObject instanceof ChartItemDTO) {
                ChartItemDTO downloadItem = (ChartItemDTO) downloadObject;

                if (downloadItem != null
                        && (APIRequestParameters.EMode.RINGBACK_STATION.value().equalsIgnoreCase(downloadItem.getType())
                        || APIRequestParameters.EMode.RBTSTATION.value().equalsIgnoreCase(downloadItem.getType()))) {
                    sheetItems.add(itemShare);
                }
            }
        }
        if (sheetItems.size() > 0) {
            // The sheet reports the chosen entry's id, which is compared against the ids 1, 2 and
            // 3 given to the entries above.
            RingBackSheetDialog sheetDialog = new RingBackSheetDialog("Activity page", actionType, data, sheetItems, (which, title) -> {
                if (which == itemDelete.id) {
                    boolean isDownloadMode = false;
                    // Outside selection model 2, a download-mode item gets its own confirmation
                    // dialog, whose ConfirmDeleteListener receives the item, position and row; a
                    // missing item shows a generic failure. All other cases go through
                    // confirmDelete.
                    if (!AppFeatureConfig.isSelectionModel2()) {
                        SubscriptionInfo info = data.info;
                        if (info.downloadModel) {
                            isDownloadMode = true;
                            Object type = info.item;
                            if (type != null) {
                                Context context = getAttachedContext();
                                DialogHelper.showTwoButtonDialog(
                                        context,
                                        context.getString(R.string.download_model_delete_song_dialog_title),
                                        context.getString(R.string.download_model_delete_song_dialog_msg),
                                        false,
                                        context.getString(R.string.yes),
                                        context.getString(R.string.no),
                                        true,
                                        false,
                                        new ConfirmDeleteListener(
                                                this,
                                                context,
                                                type,
                                                position,
                                                data
                                        ));
                            } else {
                                showSecondSnackBar(AppSnackBar.Type.FAILURE,
                                        getString(R.string.something_went_wrong));
                            }
                        }
                    }
                    if (!isDownloadMode) {
                        confirmDelete(position, data);
                    }
                } else if (which == itemSet.id) {
                    openItem(position, data);
                } else if (which == itemShare.id) {
                    Object type = data.info.item;
                    // Sharing goes through ShareLinkBuilder with a DialogRequestCallback on this
                    // fragment; items that are neither ringback nor chart types are not shared.
                    ShareLinkBuilder shareLinkBuilder = new ShareLinkBuilder(getAttachedContext(), new DialogRequestCallback(this));
                    if (type instanceof RingBackToneDTO) {
                        shareLinkBuilder.shareItem((RingBackToneDTO) type, null);
                    } else if (type instanceof ChartItemDTO) {
                        shareLinkBuilder.shareItem((ChartItemDTO) type, null);
                    }
                }
            });
            sheetDialog.show(getChildFragmentManager(), getTag());
        }
    }

    /**
     * Opens the set sheet that matches the row's view type, and only when the row holds the
     * expected item class. Every sheet's listener leads to handleSelection, so success may offer a
     * rating and a reload while failure restores the row. Other view types do nothing.
     */
    public final void openItem(int position, PriceDetail data) {
        switch (data.viewType) {
            case 10:
                Object type = data.info.item;
                if (type instanceof RingBackToneDTO) {
                    SetCallerTuneBottomSheet tuneBottomSheet = AppUtils.createSetCallerTuneSheet("Activity page", (RingBackToneDTO) type);
                    tuneBottomSheet.setListener((dialog, success, message) -> handleSelection(position, data, success));
                    tuneBottomSheet.showIn(getChildFragmentManager());
                }
                return;
            case 3:
                Object type2 = data.info.item;
                if (type2 instanceof RingBackToneDTO) {
                    RingBackToneDTO entity = (RingBackToneDTO) type2;
                    CallerTuneSheet callerTune = AppUtils.createCallerTuneSheet("Activity page", entity);
                    callerTune.listener = (dialog, success, message) -> handleSelection(position, data, success);
                    callerTune.showIfNotPaused(getChildFragmentManager());
                }
                break;
            case 4:
                Object type4 = data.info.item;
                if (type4 instanceof RingBackToneDTO) {
                    RingBackToneDTO entity = (RingBackToneDTO) type4;

                    int index = 0;
                    // A profile tune with sub-items sets its first sub-item; without sub-items,
                    // the tune itself is used.
                    RingBackToneDTO clippedEntity = entity.getItems() != null && entity.getItems().size() > 0 ? entity.getItems().get(index) : entity;

                    SetProfileTuneSheet setProfileTuneSheet = AppUtils.createProfileTuneSheet("Activity page", clippedEntity);
                    setProfileTuneSheet.listener = (dialog, success, message) -> handleSelection(position, data, success);
                    setProfileTuneSheet.showIn(getChildFragmentManager());
                }
                break;
            case 7:
                Object type5 = data.info.item;
                if (type5 instanceof ChartItemDTO) {
                    ChartItemDTO chartItem = (ChartItemDTO) type5;
                    SetShuffleSheet shuffleSheet = AppUtils.createShuffleSheet("Activity page", chartItem);
                    shuffleSheet.listener = (dialog, success, message) -> handleSelection(position, data, success);
                    shuffleSheet.showIn(getChildFragmentManager());
                }
                break;
            case 6:
                Object type6 = data.info.item;
                if (type6 instanceof RingBackToneDTO) {
                    RingBackToneDTO entity = (RingBackToneDTO) type6;
                    SetNameTuneSheet nameTuneSheet = AppUtils.createNameTuneSheet("Activity page", entity);
                    nameTuneSheet.listener = (dialog, success, message) -> handleSelection(position, data, success);
                    nameTuneSheet.showIn(getChildFragmentManager());
                }
                break;
        }
    }

    /**
     * Under selection model 2, the user confirms first, and declining puts the row back through
     * replaceItem; otherwise the play rule is deleted without asking. A row with no item shows a
     * generic failure.
     */
    public final void confirmDelete(int position, PriceDetail data) {
        if (data.info.item != null) {
            Context context = getAttachedContext();
            if (AppFeatureConfig.isSelectionModel2()) {
                DialogHelper.showTwoButtonDialog(
                        context,
                        context.getString(R.string.title_delete_active_plan),
                        context.getString(R.string.description_delete_active_plan),
                        false,
                        context.getString(R.string.yes),
                        context.getString(R.string.no),
                        true, false,
                        new ConfirmationListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialogInterface, int i) {
                                removeActivePlan(position, data);
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialogInterface, int i) {
                                replaceItem(position, data);
                            }
                        });
            } else {
                removeActivePlan(position, data);
            }
        } else {
            showSecondSnackBar(AppSnackBar.Type.FAILURE,
                    getString(R.string.something_went_wrong));
        }
    }

    /**
     * Sets the unchanged data back at the position and posts a change notice so the adapter
     * rebinds that row; positions past the end of the list are ignored.
     */
    public final void replaceItem(int position, final PriceDetail data) {
        if (items != null && items.size() > position) {
            items.set(position, data);
            recyclerView.post(() -> adapter.notifyItemChanged(position));
        }
    }

    /**
     * Deletes the item's play rule on the server while a progress dialog is shown. Success reloads
     * the whole page so both sections reflect the change; failure restores the row and shows the
     * server's reason; an item without a play rule fails at once. The context is cast to Activity
     * for the dialog.
     */
    public final void removeActivePlan(int position, final PriceDetail data) {
        Context context = getAttachedContext();
        Object type = data.info.item;
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog((Activity) context, context.getString(R.string.deleting_active_plan_message));
        }
        progressDialog.show();
        PlayRuleDTO playRuleDTO = null;
        if (type instanceof RingBackToneDTO) {
            playRuleDTO = ((RingBackToneDTO) type).getPlayRuleDTO();
        } else if (type instanceof ChartItemDTO) {
            playRuleDTO = ((ChartItemDTO) type).getPlayRuleDTO();
        }
        if (playRuleDTO != null) {
            BaselineApplication.instance.getConnector().deletePlayRule(playRuleDTO.getId(), new ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // The dialog is dismissed and the page reloaded only while the fragment is
                    // attached.
                    if (isAdded()) {
                        progressDialog.dismiss();
                        loadData();
                    }
                }

                @Override
                public void onFailure(String reason) {
                    if (!isAdded()) {
                        return;
                    }
                    progressDialog.dismiss();
                    replaceItem(position, data);
                    showSecondSnackBar(AppSnackBar.Type.FAILURE, reason);
                }
            });
        } else {
            progressDialog.dismiss();
            showSecondSnackBar(AppSnackBar.Type.FAILURE,
                    getString(R.string.something_went_wrong));
        }
    }

    /**
     * Reads the device contacts off the main thread and then rebuilds the active section from the
     * response it was given, so calling-party numbers can be shown as contact names. With
     * resetState, the paging counters are reset and history loading starts again.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContactModelDTO>> {
        public Context mContext;
        public WeakReference<Activity> activityRef;
        public ListOfSongsResponseDTO responseDTO;
        public boolean resetState;

        public ContactLoadTask(Context context, ListOfSongsResponseDTO responseDTO, boolean resetState) {
            mContext = context;
            activityRef = new WeakReference<>((Activity) context);
            this.responseDTO = responseDTO;
            this.resetState = resetState;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<ContactModelDTO> doInBackground(Void... params) {
            return AppUtils.getContactList(mContext);
        }

        @Override
        public void onPostExecute(ArrayList<ContactModelDTO> list) {
            super.onPostExecute(list);

            // contacts becomes non-null before the activity check, so even when the activity is
            // gone or the read returns null, loadData will not start another contact load; an
            // empty list simply gives no name matches.
            contacts = new ArrayList<>();
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (list != null) {
                contacts.addAll(list);
                // The list is cleared first because it may already hold rows from an earlier
                // population.
                getHostActivity().runOnUiThread(() -> {
                    if (items != null) {
                        items.clear();
                    }
                    populateList(ActivityRbtFragment.this, responseDTO, false);
                    if (resetState) {
                        nextOffset = 0;
                        totalCount = -1;
                        loadedCount = 0;
                        loadMore();
                    }
                });
            }
        }
    }

    /**
     * Appends one response's rows to the fragment's list: the active section when historyPlan is
     * false, or one history page when it is true. A null or empty response adds nothing to the
     * active section, while for history it drops the placeholder and shows the empty layout if no
     * rows remain. Being static, it reaches every field through instance.
     */
    public static void populateList(ActivityRbtFragment instance, ListOfSongsResponseDTO responseDTO, boolean historyPlan) {
        if (!instance.isAdded()) {
            return;
        }

        if (responseDTO == null || ((responseDTO.getRingBackToneDTOS() == null || responseDTO.getRingBackToneDTOS().size() == 0) && (responseDTO.getChartItemDTO() == null || responseDTO.getChartItemDTO().size() == 0)
                && (responseDTO.getDownloadedRingBackToneDTOS() == null || responseDTO.getDownloadedRingBackToneDTOS().size() == 0)
                && (responseDTO.getDownloadedChartItemDTO() == null || responseDTO.getDownloadedChartItemDTO().size() == 0))) {
            if (historyPlan) {
                instance.removeLoadingItem(true);
                if (instance.items.size() < 1) {
                    instance.showEmpty();
                }
            }
        } else {
            int totalCount = 0;
            List<ChartItemDTO> chartItemDTOS = responseDTO.getChartItemDTO();
            List<RingBackToneDTO> ringBackToneDTOS = responseDTO.getRingBackToneDTOS();
            List<ChartItemDTO> chartItemDownloadDTOS = responseDTO.getDownloadedChartItemDTO();
            List<RingBackToneDTO> ringBackToneDownloadDTOS = responseDTO.getDownloadedRingBackToneDTOS();
            if (chartItemDTOS != null) {
                totalCount = totalCount + chartItemDTOS.size();
            }
            if (ringBackToneDTOS != null) {
                totalCount = totalCount + ringBackToneDTOS.size();
            }
            if (chartItemDownloadDTOS != null) {
                totalCount = totalCount + chartItemDownloadDTOS.size();
            }
            if (ringBackToneDownloadDTOS != null) {
                totalCount = totalCount + ringBackToneDownloadDTOS.size();
            }

            if (totalCount == 0) {
                if (historyPlan && instance.items.size() == 0) {
                    instance.removeLoadingItem(true);
                    instance.showErrorState(instance.getString(R.string.no_active_or_history_found_message));
                }
            } else {
                int actionId = 0;
                if (historyPlan) {
                    // Drops the placeholder that loadMore appended but leaves the in-flight flag
                    // set; the flag is cleared only after this page's rows are added.
                    instance.removeLoadingItem(false);

                    // Only the first history page adds the History header and wires the adapter's
                    // load-more listener and scroll listener, so later pages are fetched as the
                    // user scrolls.
                    if (instance.nextOffset == 0) {
                        SubscriptionInfo history = new SubscriptionInfo();
                        history.title = instance.getString(R.string.history);
                        PriceDetail header = new PriceDetail(1, history, true);
                        instance.items.add(header);

                        if (AppFeatureConfig.isUserRbtHistorySupported2()) {
                            // Set the load more function
                            ActivityAdapter adapter = instance.adapter;
                            RecyclerView recyclerView = instance.recyclerView;

                            adapter.loadMoreListener = () -> instance.loadMore();
                            recyclerView.addOnScrollListener(adapter.scrollListener);
                        }
                    }
                    // nextOffset moves by 10 per page, whatever number of rows the page actually
                    // held.
                    instance.nextOffset += 10;
                } else {
                    // The active section always starts with a view type 1 header and a view type 9
                    // divider, even when none of the response's items become rows.
                    SubscriptionInfo active = new SubscriptionInfo();
                    active.title = instance.getString(R.string.active);
                    PriceDetail header = new PriceDetail(1, active, false);
                    instance.items.add(header);

                    SubscriptionInfo divider = new SubscriptionInfo();
                    header = new PriceDetail(9, divider, false);
                    instance.items.add(header);
                }

                if (!historyPlan) {
                    // Cleared before the scan so each active pass decides the pending state
                    // afresh; history pages never change it.
                    instance.setPendingState(false);
                }
                if (chartItemDTOS != null) {
                    for (ChartItemDTO dto : chartItemDTOS) {
                        PlayRuleDTO playRuleInfo = dto.getPlayRuleDTO();
                        // Once a pending rule is found, the check is skipped for the remaining
                        // items; any chart item with an ACTIVATION_PENDING status marks the page
                        // as pending.
                        if (!historyPlan && !instance.hasPendingActivity()) {
                            if (playRuleInfo != null && !TextUtils.isEmpty(playRuleInfo.getStatus()) && playRuleInfo.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                                instance.setPendingState(true);
                            }
                        }

                        SubscriptionInfo info = null;
                        boolean shouldCall = false;
                        // Station and shuffle-list chart items both become view type 7 rows; other
                        // chart types are skipped.
                        if (APIRequestParameters.EMode.RBTSTATION.value().equalsIgnoreCase(dto.getType())
                                || APIRequestParameters.EMode.RINGBACK_STATION.value().equalsIgnoreCase(dto.getType())) {
                            info = instance.buildChartItem(dto, historyPlan);
                            shouldCall = true;
                            actionId = 7;
                        } else if (APIRequestParameters.EMode.SHUFFLE_LIST.value().equalsIgnoreCase(dto.getType())) {
                            info = instance.buildChartItem(dto, historyPlan);
                            shouldCall = true;
                            actionId = 7;
                        }

                        if (shouldCall && info != null) {
                            PriceDetail item = new PriceDetail(actionId, info, historyPlan);
                            instance.items.add(item);
                        }
                    }
                }
                if (ringBackToneDTOS != null) {
                    for (RingBackToneDTO dto : ringBackToneDTOS) {
                        PlayRuleDTO playRuleInfo = dto.getPlayRuleDTO();
                        if (!historyPlan && !instance.hasPendingActivity()) {
                            if (playRuleInfo != null && !TextUtils.isEmpty(playRuleInfo.getStatus()) && playRuleInfo.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                                instance.setPendingState(true);
                            }
                        }

                        SubscriptionInfo info = null;
                        boolean shouldCall = false;
                        // Only song and ringback types with a sub type become rows, chosen by the
                        // sub type's ordinal: 0 gives view type 4, 1 gives 6, 4 gives 3 and 5
                        // gives 10; other ordinals and a missing sub type are skipped. Example:
                        // ordinal 4 becomes a type 3 row, which showActions maps to action type 1.
                        // Reordering the sub type enum changes these rows.
                        if (APIRequestParameters.EMode.SONG.value().equals(dto.getType())
                                || APIRequestParameters.EMode.RINGBACK.value().equals(dto.getType())) {
                            if (dto.getSubType() == null) {
                                continue;
                            }
                            switch (dto.getSubType().ordinal()) {
                                case 0:
                                    shouldCall = true;
                                    actionId = 4;
                                    break;
                                case 1:
                                    shouldCall = true;
                                    actionId = 6;
                                    break;
                                case 4:
                                    shouldCall = true;
                                    actionId = 3;
                                    break;
                                case 5:
                                    shouldCall = true;
                                    actionId = 10;
                                    break;
                                default:
                                    continue;
                            }

                            info = instance.buildRingBackItem(dto, historyPlan);
                        }

                        if (shouldCall && info != null) {
                            PriceDetail item = new PriceDetail(actionId, info, historyPlan);
                            instance.items.add(item);
                        }
                    }
                }
                // Downloaded chart items follow the same rules as active chart items and are
                // appended after all the active rows.
                if (chartItemDownloadDTOS != null) {
                    for (ChartItemDTO dto : chartItemDownloadDTOS) {
                        PlayRuleDTO playRuleInfo = dto.getPlayRuleDTO();
                        if (!historyPlan && !instance.hasPendingActivity()) {
                            if (playRuleInfo != null && !TextUtils.isEmpty(playRuleInfo.getStatus()) && playRuleInfo.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                                instance.setPendingState(true);
                            }
                        }

                        SubscriptionInfo info = null;
                        boolean shouldCall = false;
                        if (APIRequestParameters.EMode.RBTSTATION.value().equalsIgnoreCase(dto.getType())
                                || APIRequestParameters.EMode.RINGBACK_STATION.value().equalsIgnoreCase(dto.getType())) {
                            info = instance.buildChartItem(dto, historyPlan);
                            shouldCall = true;
                            actionId = 7;
                        } else if (APIRequestParameters.EMode.SHUFFLE_LIST.value().equalsIgnoreCase(dto.getType())) {
                            info = instance.buildChartItem(dto, historyPlan);
                            shouldCall = true;
                            actionId = 7;
                        }

                        if (shouldCall && info != null) {
                            PriceDetail item = new PriceDetail(actionId, info, historyPlan);
                            instance.items.add(item);
                        }
                    }
                }
                // Downloaded ringback items use the same ordinal mapping as active ringback items
                // and come last in the section.
                if (ringBackToneDownloadDTOS != null) {
                    for (RingBackToneDTO dto : ringBackToneDownloadDTOS) {
                        PlayRuleDTO playRuleInfo = dto.getPlayRuleDTO();
                        if (!historyPlan && !instance.hasPendingActivity()) {
                            if (playRuleInfo != null && !TextUtils.isEmpty(playRuleInfo.getStatus()) && playRuleInfo.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                                instance.setPendingState(true);
                            }
                        }

                        SubscriptionInfo info = null;
                        boolean shouldCall = false;
                        if (APIRequestParameters.EMode.SONG.value().equals(dto.getType())
                                || APIRequestParameters.EMode.RINGBACK.value().equals(dto.getType())) {
                            if (dto.getSubType() == null) {
                                continue;
                            }
                            switch (dto.getSubType().ordinal()) {
                                case 0:
                                    shouldCall = true;
                                    actionId = 4;
                                    break;
                                case 1:
                                    shouldCall = true;
                                    actionId = 6;
                                    break;
                                case 4:
                                    shouldCall = true;
                                    actionId = 3;
                                    break;
                                case 5:
                                    shouldCall = true;
                                    actionId = 10;
                                    break;
                                default:
                                    continue;
                            }

                            info = instance.buildRingBackItem(dto, historyPlan);
                        }

                        if (shouldCall && info != null) {
                            PriceDetail item = new PriceDetail(actionId, info, historyPlan);
                            instance.items.add(item);
                        }
                    }
                }
                // One full refresh after all rows are added; it is posted, so it runs on a later
                // pass of the main thread.
                instance.recyclerView.post(() -> instance.adapter.notifyDataSetChanged());
                // A history page adds 10 to loadedCount, takes the server's total, and then allows
                // the next page to be requested.
                if (historyPlan) {
                    instance.loadedCount += 10;
                    instance.totalCount = responseDTO.getTotalItemCount();
                    instance.adapter.loadRequested = false;
                }

                // A pending activation stores the current time and queues a one-time worker that
                // is tagged activity_refresh, needs a network, and waits the configured duration
                // in seconds; onPendingRefresh handles its event. History pages never set the
                // flag, but a flag still true from the active pass makes each history page store
                // the time and queue another worker.
                if (instance.hasPendingActivity()) {
                    instance.getHostActivity();
                    AppPreferences.getInstance().setActivityPendingTime(System.currentTimeMillis());
                }
                if (instance.hasPendingActivity()) {
                    instance.getHostActivity();
                    AppUtils.logMessage("activity_refresh");
                    instance.getHostActivity();
                    int refreshTime = AppFeatureConfig.getPendingActivityRefreshDuration2();
                    Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                    OneTimeWorkRequest pendingWorkRequest = new OneTimeWorkRequest.Builder(
                            PendingActivityRefreshWorker.class).setInitialDelay(refreshTime, TimeUnit.SECONDS).setConstraints(constraints).addTag("activity_refresh").build();
                    WorkManager.getInstance().enqueue(pendingWorkRequest);
                }
                // Any non-empty response shows the list and hides both the empty layout and the
                // loading container.
                instance.emptyLayout.setVisibility(View.GONE);
                instance.recyclerView.setVisibility(View.VISIBLE);
                instance.loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a ringback DTO into the row model. The set time is parsed and reformatted with
     * dateFormat, keeping only the leading day part, and falls back to the raw text when it cannot
     * be parsed. History rows also carry the schedule's end date and no caller. Active rows carry
     * the calling party, shown as a contact name when one matches, and a final flag that is true
     * only when there is no play rule outside selection model 2.
     */
    public final SubscriptionInfo buildRingBackItem(RingBackToneDTO dto, boolean historyPlan) {
        String setTime = null;
        String endTime = null;
        SubscriptionInfo info;
        if (dto.getPlayRuleDTO() != null && dto.getPlayRuleDTO().getPlayRuleInfo() != null) {
            try {
                Date date = dateFormat.parse(dto.getPlayRuleDTO().getPlayRuleInfo().getSetTime());
                setTime = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                setTime = dto.getPlayRuleDTO().getPlayRuleInfo().getSetTime();
            }
            if (historyPlan && dto.getPlayRuleDTO().getSchedule() != null && dto.getPlayRuleDTO().getSchedule().getDateRange() != null) {
                endTime = dto.getPlayRuleDTO().getSchedule().getDateRange().getEndDate();
            }
        }
        if (historyPlan) {
            info = new SubscriptionInfo(dto.getPrimaryArtistName(), dto.getTrackName(), null, setTime, dto.getPrimaryImage(), endTime, dto, false);
        } else {
            String callingPartyNumberOrName = null;
            if (dto.getPlayRuleDTO() != null && dto.getPlayRuleDTO().getCallingparty() != null
                    && dto.getPlayRuleDTO().getCallingparty().getId() != null && !dto.getPlayRuleDTO().getCallingparty().getId().equals("0")) {
                callingPartyNumberOrName = dto.getPlayRuleDTO().getCallingparty().getId();
                // Show the contact name instead of the number when contacts may be read
                if (AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                    String trimmedNumber = AppUtils.trimPhoneNumber(callingPartyNumberOrName);
                    // The first contact whose mobile number contains the trimmed id wins; for
                    // example, a trimmed id of 12345 matches a stored number 0012345. With no
                    // match, the raw id stays.
                    for (ContactModelDTO contact : contacts) {
                        if (contact.getMobileNumber().contains(trimmedNumber)) {
                            callingPartyNumberOrName = contact.getName();
                            break;
                        }
                    }
                }
            }
            info = new SubscriptionInfo(dto.getPrimaryArtistName(), dto.getTrackName(), callingPartyNumberOrName, setTime, dto.getPrimaryImage(), dto, dto.getPlayRuleDTO() == null && !AppFeatureConfig.isSelectionModel2());
        }
        return info;
    }

    /**
     * Follows the same steps as buildRingBackItem for chart items, using the caption for both
     * leading text fields. endTime is filled only for history, so an active row receives null
     * there.
     */
    public final SubscriptionInfo buildChartItem(ChartItemDTO dto, boolean historyPlan) {
        String setTime = null;
        String endTime = null;
        SubscriptionInfo info;
        if (dto.getPlayRuleDTO() != null && dto.getPlayRuleDTO().getPlayRuleInfo() != null) {
            try {
                Date date = dateFormat.parse(dto.getPlayRuleDTO().getPlayRuleInfo().getSetTime());
                setTime = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                setTime = dto.getPlayRuleDTO().getPlayRuleInfo().getSetTime();
            }
            if (historyPlan && dto.getPlayRuleDTO().getSchedule() != null && dto.getPlayRuleDTO().getSchedule().getDateRange() != null) {
                endTime = dto.getPlayRuleDTO().getSchedule().getDateRange().getEndDate();
            }
        }
        if (historyPlan) {
            info = new SubscriptionInfo(dto.getCaption(), dto.getCaption(), null, setTime, dto.getPrimaryImage(), endTime, dto, false);
        } else {
            String callingPartyNumberOrName = null;
            if (dto.getPlayRuleDTO() != null && dto.getPlayRuleDTO().getCallingparty() != null
                    && dto.getPlayRuleDTO().getCallingparty().getId() != null && !dto.getPlayRuleDTO().getCallingparty().getId().equals("0")) {
                callingPartyNumberOrName = dto.getPlayRuleDTO().getCallingparty().getId();
                // Show the contact name instead of the number when contacts may be read
                if (AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                    String trimmedNumber = AppUtils.trimPhoneNumber(callingPartyNumberOrName);
                    for (ContactModelDTO contact : contacts) {
                        if (contact.getMobileNumber().contains(trimmedNumber)) {
                            callingPartyNumberOrName = contact.getName();
                            break;
                        }
                    }
                }
            }
            info = new SubscriptionInfo(dto.getCaption(), dto.getCaption(), callingPartyNumberOrName, setTime, dto.getPrimaryImage(), endTime, dto, dto.getPlayRuleDTO() == null && !AppFeatureConfig.isSelectionModel2());
        }
        return info;
    }

    /**
     * Reuses the loading container as the error view: the spinner is hidden, and the message and
     * retry button are shown.
     */
    public final void showErrorState(String errorMsg) {
        if (!isAdded()) {
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        loadingText.setText(errorMsg);
        loadingText.setVisibility(View.VISIBLE);

        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the last row, which callers rely on being the placeholder that loadMore appended;
     * with loadMore true, it also allows the next page request. An empty list is left as it is.
     */
    public final void removeLoadingItem(boolean loadMore) {
        int lastIndex = items.size() - 1;
        if (lastIndex >= 0) {
            items.remove(lastIndex);
            recyclerView.post(() -> adapter.notifyItemRangeRemoved(lastIndex, 1));
            if (loadMore) {
                adapter.loadRequested = false;
            }
        }
    }

    /**
     * A successful set may show the rating prompt, whose callback reloads the page; an
     * unsuccessful result puts the row back so it is rebound from its unchanged data.
     */
    public final void handleSelection(final int position, final PriceDetail data, final boolean openRating) {
        if (openRating) {
            RatingManager manager = new RatingManager(getHostActivity(), this::loadData);
            manager.showIfEligible();
        } else {
            replaceItem(position, data);
        }
    }

    public void setPendingState(boolean pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * Must be called with the host activity before visibility handling does anything, because
     * applyVisibility returns early while it is null and installs the permission callback on it.
     */
    public void setActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }
}
