package com.vallevel.rbt.baseline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.activity.callbacks.DeferredRunnable;
import app.activity.callbacks.ShuffleChartCallback;
import app.activity.callbacks.ShuffleDialogCallback;
import app.ui.base.BaseActivity;
import app.activity.adapter.ShuffleChartAdapter;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.confirmation.RatingManager;
import app.zendanix.tuneplans.SetShuffleSheet;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.SimpleAdapterItem;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shuffle chart screen. onStart calls reloadAll every time the screen becomes visible. That
 * fetches the shuffle card for contentId, then loads either the user playlists or the dynamic
 * chart, depending on the feature flag.
 */
public class DynamicShuffleChartActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView chartList;
    public ViewGroup loadingContainer;
    public AppCompatTextView loadingTextView;
    public AppCompatButton retryButton;
    public ContentLoadingProgressBar loadingProgressBar;


    public List<SimpleAdapterItem> items;
    public ShuffleChartAdapter adapter;
    public String contentId;

    public Dialog progressDialog;


    /**
     * Static entry points that take the activity explicitly, so code holding only an activity
     * reference can drive these steps.
     */
    public static void showResultAndGoHome(DynamicShuffleChartActivity activity, boolean status, String label) {
        activity.showMessageAndGoHome(status, label);
    }

    public static void startDynamicChartLoad(DynamicShuffleChartActivity activity) {
        activity.loadDynamicChart();
    }

    public static void retryShuffleCard(DynamicShuffleChartActivity activity) {
        activity.fetchShuffleCard();
    }

    /**
     * Only the list and the loading container are toggled here. The progress bar, message and
     * retry button keep whatever showLoading or showError last set.
     */
    public static void showChart(DynamicShuffleChartActivity activity) {
        activity.chartList.setVisibility(View.VISIBLE);
        activity.loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the dialog was never created or is already gone. Every callback branch calls
     * it, whatever the outcome.
     */
    public static void dismissProgressDialog(DynamicShuffleChartActivity activity) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    public static void showError(DynamicShuffleChartActivity activity, String message) {
        activity.chartList.setVisibility(View.GONE);
        activity.loadingContainer.setVisibility(View.VISIBLE);
        activity.loadingProgressBar.setVisibility(View.GONE);
        activity.loadingTextView.setText(message);
        activity.loadingTextView.setVisibility(View.VISIBLE);
        activity.retryButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_dynamic_shuffle_chart;
    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);

        enableToolbarScroll();

        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        setToolbarTitle(getString(R.string.card_title_music_shuffles));
    }

    /**
     * Does nothing until handleIntent has stored a non-empty content id. The blocking dialog is
     * created once and reused, and the isShowing check stops a retry from showing it a second
     * time.
     */
    public final void fetchShuffleCard() {
        if (TextUtils.isEmpty(contentId))
            return;


        if (progressDialog == null) {
            progressDialog = DialogHelper.createBlockingDialog(this);
        }

        if (!progressDialog.isShowing())
            progressDialog.show();

        final FullCallback<ChartItemDTO> shuffleCallback = new DialogHandler() {
            @Override
            public void onSuccess(ChartItemDTO result) {
                dismissProgressDialog(DynamicShuffleChartActivity.this);

                SetShuffleSheet dialog = AppUtils.newAlertDialog("Shuffle card", result);
                dialog.listener = new ShuffleDialogCallback(this);
                dialog.showIn(getSupportFragmentManager());
            }

            @Override
            public void onWarning(String warningMessage) {
                dismissProgressDialog(DynamicShuffleChartActivity.this);
                // A warning keeps the user on this screen, and its retry action re-enters
                // fetchShuffleCard. A failure leaves the screen instead.
                showSnackBarWithAction(AppSnackBar.Type.FAILURE, warningMessage, getString(R.string.retry), view -> fetchShuffleCard());
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissProgressDialog(DynamicShuffleChartActivity.this);
                onBackPressed();
            }
        };
        BaselineApplication.instance.getConnector().fetchChartById(contentId, shuffleCallback);
    }

    /**
     * Needs items and adapter from setupListeners. The full-screen loader is used only when rows
     * are already present.
     */
    public final void loadDynamicChart() {

        if (items.size() < 1) {
            // first load: show the adapter's loading row
            adapter.expanded = true;
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        } else {
            showLoading();
        }

        ResultCallback<DynamicChartItemDTO> callback = new ResultCallback<DynamicChartItemDTO>() {
            @Override
            public void onSuccess(final DynamicChartItemDTO result) {

                DynamicShuffleChartActivity.this.adapter.expanded = false;

                // Rows are appended, never replaced. reloadAll is the only place that clears the
                // list first, so calling this twice without it duplicates rows.
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                    for (RingBackToneDTO rbt : result.getItems()) {
                        String id = rbt.getId();
                        String name;

                        // The chart name is preferred and the plain name is the fallback. For
                        // example, an empty chart name with name "Top" gives a row titled "Top".
                        if (!TextUtils.isEmpty(rbt.getChartName())) {
                            name = rbt.getChartName();
                        } else {
                            name = rbt.getName();
                        }

                        DynamicItemList rbtList = new DynamicItemList(this, rbt);
                        SimpleAdapterItem item = new SimpleAdapterItem(2, id, name, null, rbtList);
                        items.add(item);
                    }

                    ViewGroup list = DynamicShuffleChartActivity.this.chartList;
                    ShuffleChartAdapter adapter = DynamicShuffleChartActivity.this.adapter;
                    list.post(new DeferredRunnable(adapter));

                    showChart(DynamicShuffleChartActivity.this);

                } else if (items.size() < 1) {
                    showError(DynamicShuffleChartActivity.this, getString(R.string.empty_udp_error_message));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures are silent once rows exist; the error view replaces the list only on an
                // empty screen.
                if (items.size() < 1) {
                    showError(DynamicShuffleChartActivity.this, errorMessage);
                }
            }
        };

        BaselineApplication.instance.getConnector().loadDynamicChartItem(callback);

    }


    /**
     * Clears the rows and queues the adapter refresh on the list. fetchShuffleCard then runs
     * whichever chart source the flag selects.
     */
    public final void reloadAll() {

        if (items != null && items.size() > 0) {
            items.clear();
            // The refresh is posted rather than called inline, so it runs after the current
            // message has been handled.
            chartList.post(() -> {
                adapter.notifyDataSetChanged();
            });
        }

        fetchShuffleCard();

        if (AppFeatureConfig.isUdpSupported2()) {
            showLoading();

            ResultCallback<ListOfUserDefinedPlaylistDTO> shuffleChartList = new ShuffleChartCallback(this);

            BaselineApplication.instance.getConnector().fetchUserPlaylistsAll(0, 2, shuffleChartList);
        } else {
            loadDynamicChart();
        }

    }

    public final void showLoading() {
        chartList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The extra is read only when present, so an intent without it keeps the previous
        // contentId.
        if (intent != null && intent.hasExtra("key:content-id")) {
            contentId = intent.getStringExtra("key:content-id");
        }

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    /**
     * Creates items and adapter. This must happen before onStart's reloadAll, which dereferences
     * both.
     */
    @Override
    public void setupListeners() {
        showLoading();
        items = new ArrayList<>();
        adapter = new ShuffleChartAdapter(getSupportFragmentManager(), items, this::reloadAll, null);
        // onAttach here and in onStart pairs with the onDetach in onStop.
        adapter.onAttach();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chartList.setHasFixedSize(false);
        chartList.setItemViewCacheSize(6);
        chartList.setItemAnimator(null);
        chartList.setLayoutManager(layoutManager);

        float margin = getResources().getDimension(R.dimen.activity_margin);

        chartList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == retryButton.getId()) {
            reloadAll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reloads on every start, including a return from another screen. The list is cleared first,
     * so rows are not duplicated.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) adapter.onAttach();
        reloadAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.onDetach();
    }

    @Override
    public String resolveScreenName() {
        return DynamicShuffleChartActivity.class.getSimpleName();
    }

    @Override
    public void initViews() {
        chartList = (RecyclerView) findViewById(R.id.rv_shuffle_chart);
        loadingContainer = (ViewGroup) findViewById(R.id.container_loading);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.progress_bar_loading);
        loadingTextView = (AppCompatTextView) findViewById(R.id.tv_loading);
        retryButton = (AppCompatButton) findViewById(R.id.btn_retry_loading);

        retryButton.setOnClickListener(this);
    }

    /**
     * A false status does nothing. On true, the toast and the navigation to Home run only through
     * the callback handed to RatingManager.
     */
    public final void showMessageAndGoHome(boolean status, String label) {

        if (status) {
            final RatingManager reviewManager = new RatingManager(getContext(), () -> {
                showToast(AppSnackBar.Duration.LONG, label);
                launchActivityChecked(HomeActivity.class, null, true, true);
            });
            reviewManager.showIfEligible();
        }
    }

    public abstract class DialogHandler implements FullCallback<ChartItemDTO> {
        public final DynamicShuffleChartActivity outer = DynamicShuffleChartActivity.this;
    }

    public static class UserPlaylistClickListener extends ArrayList<Object> {
        public UserPlaylistClickListener(ShuffleChartCallback callback, ListOfUserDefinedPlaylistDTO playlists) {
            addAll(playlists.getAssets());
        }
    }

}
