/*
 * Shows a profile tune in a bottom sheet, lets the user pick a language, an entry within it and a
 * play duration, loads the matching price plans and starts the purchase. Views are bound in
 * bindViews, and initView fetches the tone according to its type. applyLanguageSelection derives
 * selectedTone from languages and voicesByLanguage, refreshes the details and reloads plans, which
 * ends in fetchRingBackTone filling planLayout. The set button runs checkPlanAndPurchase for
 * possible plan upgrades and then confirmPlanPurchase, which enqueues a ConfirmationRequest, and
 * consent results come back through onActivityResult. The chosen plan lives in the shared fields
 * catalogSubscription and pricingIndividual, and resultListener is told whenever plan state
 * changes.
 */
package app.zendanix.tuneplans;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.image.circle.ArtistPickerDialog;
import app.image.circle.DurationFormatter;
import app.image.circle.LanguagePickerDialog;
import app.image.circle.TimePickerDialog;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.player.AudioPlayer.PlayerCallback;
import app.request.ConfirmationRequest;
import app.ui.Binder;
import app.ui.base.BaseActivity;
import app.ui.base3.BaseFragment;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.ui.preview.PlanCheckItem;

import network.ApiClient;
import api.request.BaseApi;
import app.tones.sdk.client.helper.PricingListener;

import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.dialog.custom.GiftnNormalPlanConfirmDialog;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.PlanViewLayout;
import com.vallevel.rbt.du.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProfileTunePlansFragment extends BaseFragment {

    /**
     * Caller source read from the arguments; it is passed to every analytics call and to the
     * ConfirmationRequest.
     */
    private String callerSource;
    /**
     * Tone handed in through newInstance; its type picks the initial fetch, its name heads the
     * sheet, and fetchRingBackTone migrates it into each fresh result.
     */
    RingBackToneDTO dataItem;
    private ViewGroup loadingLayout;
    private ViewGroup contentLayout;
    private AppCompatTextView voiceText;
    private AppCompatTextView durationText;
    private AppCompatTextView languageText;
    private AppCompatTextView artistText;
    private AppCompatTextView profileNameText;
    private ViewGroup playLayout;
    /**
     * Package-private so ProfileTuneCallback can show failure messages on it.
     */
    PlanViewLayout planLayout;
    public AppCompatTextView setButton;
    private LinearLayout callerChoiceLayout;
    private TextView playForAllCallersInfo;
    private AppCompatImageView playIcon;
    private ContentLoadingProgressBar playProgress;
    private ProgressDialog progressDialog;

    public DurationFormatter durationFormatter;
    /**
     * Entry currently chosen in voiceOptions; it drives the preview URL, the detail texts, the
     * button label and which tone fetchRingBackTone loads. It is null until applyLanguageSelection
     * first runs.
     */
    public RingBackToneDTO selectedTone;

    private LinearLayout voiceLayout;
    private LinearLayout timeLayout;
    private LinearLayout languageLayout;

    private TimePickerDialog durationDialog;
    private ArtistPickerDialog languageDialog;
    private LanguagePickerDialog voiceDialog;
    /**
     * Chosen play duration in milliseconds; durationOptions holds the same value split for the
     * duration picker, and setDurationMinutes and the picker callback keep the two in step.
     */
    private long durationMillis;
    private int[] durationOptions;
    private String selectedLanguage;
    List<RingBackToneDTO> ringBackTones;
    /**
     * After confirmPlanPurchase at most one of this and pricingIndividual is non-null, depending
     * on whether a listed plan, individual pricing or the gift plan was used.
     */
    private PricingSubscriptionDTO catalogSubscription = null;
    /**
     * Also set by the upgrade dialogs before confirmPlanPurchase, which keeps it when no plan rows
     * exist; the set button clears it on each press.
     */
    private PricingIndividualDTO pricingIndividual = null;
    ContactModelDTO contact;
    /**
     * When true the set button first asks for a gift or normal plan; applyLanguageSelection clears
     * it for logged-in users.
     */
    boolean giftAvailable = false;
    /**
     * Told through bind when plan state changes and through refresh after a consent reply.
     */
    public Binder<BaseFragment, RingBackToneDTO> resultListener;
    List<String> languages;
    private List<RingBackToneDTO> voiceOptions;
    /**
     * Index into languages; the language dialog changes it and resets voiceIndex to 0.
     */
    public int languageIndex = 0;
    int voiceIndex = 0;
    /**
     * Maps each language to its entries; applyLanguageSelection reads it through
     * durationFormatter.getSongsByArtist.
     */
    HashMap<String, List<RingBackToneDTO>> voicesByLanguage;
    public String sourceTag;
    /**
     * Set when an upgrade to another subscription is accepted or applied during
     * checkPlanAndPurchase; reset on each set button press.
     */
    public boolean subscriptionRequested = false;
    public String planDescription = null;
    /**
     * Supplies the catalog subscription and parent id used on the gift path of
     * confirmPlanPurchase.
     */
    GetChildInfoResponseDTO childInfo;

    /**
     * One listener serves the set button, the play area and the three picker rows, routed by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == setButton.getId()) {
                // Clears choices left by an earlier upgrade dialog so the purchase starts from
                // planLayout's current state.
                pricingIndividual = null;
                subscriptionRequested = false;
                // Gift path: a non-cancelable dialog asks for gift or normal. Gift goes straight
                // to confirmation, and normal goes through the upgrade check. Without a host
                // activity nothing is shown.
                if (giftAvailable) {
                    BaseActivity activity = getHostActivity();
                    ContactModelDTO contactModel = contact;
                    GiftnNormalPlanConfirmDialog.PlanChoiceListener listener = new GiftnNormalPlanConfirmDialog.PlanChoiceListener() {
                        @Override
                        public void onPlanSelected(GiftnNormalPlanConfirmDialog.PLAN plan) {
                            if (plan == GiftnNormalPlanConfirmDialog.PLAN.GIFT)
                                confirmPlanPurchase(plan);
                            else
                                checkPlanAndPurchase(plan);
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    if (activity != null) {
                        Dialog dialog = new GiftnNormalPlanConfirmDialog(activity, contactModel, listener);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    // Logged-out users skip the upgrade check and go straight to confirmation.
                    if (!BaselineApplication.instance.getConnector().isUserLoggedIn()) {
                        confirmPlanPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
                    } else {
                        checkPlanAndPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
                    }
                }
            } else if (id == playLayout.getId()) {
                // Toggles the preview. A playing stream is released; otherwise any leftover player
                // is released with its exceptions ignored, and the selected tone's preview URL is
                // prepared with playerListener, whose callbacks switch the icon.
                if (getManager().isPlaying()) {
                    getManager().release();
                } else {
                    try {
                        getManager().release();
                    } catch (Exception e) {
                    }

                    if (selectedTone != null) {
                        String previewStreamUrl = selectedTone.getPreviewStreamUrl();
                        getManager().sourceUrl = previewStreamUrl;
                        getManager().listener = playerListener;
                        getManager().prepare(getContext());
                    }
                }
            } else if (id == voiceLayout.getId()) {
                // Any preview is stopped before a picker opens; the same release pattern repeats
                // for each picker row.
                if (getManager().isPlaying()) {
                    getManager().release();
                } else {
                    try {
                        getManager().release();
                    } catch (Exception e) {
                    }
                }
                // This row lists languages. Picking a different one resets voiceIndex to 0, so the
                // new language's list is read from its first entry. Picking the same index again
                // does nothing.
                languageDialog = new ArtistPickerDialog(getActivity(), languages, languageIndex, new ArtistPickerDialog.PickerListener() {
                    @Override
                    public void onBack() {
                        languageDialog.dismiss();
                    }

                    @Override
                    public void onDone(int i) {
                        languageDialog.dismiss();
                        if (languageIndex != i) {
                            languageIndex = i;
                            voiceIndex = 0;
                            applyLanguageSelection();
                        }
                    }
                });
                languageDialog.show();
            } else if (id == timeLayout.getId()) {
                if (getManager().isPlaying()) {
                    getManager().release();
                } else {
                    try {
                        getManager().release();
                    } catch (Exception e) {
                    }
                }
                // Opens with the current split duration; the picked day, hour and minute values
                // become the new durationOptions and durationMillis.
                durationDialog = new TimePickerDialog(getActivity(), durationOptions, new TimePickerDialog.TimeCallback() {
                    @Override
                    public void onTimeSelected(int[] values) {
                        durationOptions = values;
                        durationMillis = durationFormatter.toTotalMillis(values[0], values[1], values[2]);
                        durationText.setText(durationFormatter.formatDurationText(getActivity(), durationMillis));
                        // Enables the button when either a listed plan is selected or individual
                        // pricing exists; refreshButtonState then disables it again if the
                        // duration equals the tone's current schedule.
                        setButton.setEnabled(planLayout.getSelectedPlan() != null || planLayout.getPricingIndividualDTO() != null);
                        refreshButtonState();
                    }
                });
                durationDialog.show();
            } else if (id == languageLayout.getId()) {
                if (getManager().isPlaying()) {
                    getManager().release();
                } else {
                    try {
                        getManager().release();
                    } catch (Exception e) {
                    }
                }
                // This row lists the entries of the selected language; a changed position
                // re-derives selectedTone and reloads plans.
                voiceDialog = new LanguagePickerDialog(getActivity(), voiceOptions, voiceIndex, new LanguagePickerDialog.LanguageCallback() {
                    @Override
                    public void onSelect(int position, RingBackToneDTO selected) {
                        voiceDialog.dismiss();
                        if (voiceIndex != position) {
                            voiceIndex = position;
                            applyLanguageSelection();
                        }
                    }
                });
                voiceDialog.show();
            }

        }
    };

    private PlanViewLayout.PlanSelectionListener planListener = this::onPlanSelected;

    /**
     * Reacts only to a checked item: it enables the button and shows that plan's description as
     * the footer. Null or unchecked items change nothing.
     */
    private void onPlanSelected(PlanCheckItem view) {
        if (view == null)
            return;

        if (view.isChecked()) {
            setButton.setEnabled(true);
            planLayout.setFooterText(view.getPriceDTO().getDescription());
        }
    }

    /**
     * Keeps the play area's spinner and icon in step with the player's state.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPreparing() {
            playProgress.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int i) {
            // Only progress values below 10 switch from the spinner to the pause icon; later
            // updates return early.
            if (i >= 10)
                return;

            playProgress.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_pause_accent_16dp);
        }

        @Override
        public void onComplete() {
            // Completion, error and release all restore the idle play icon.
            showPlayIdle();
        }

        @Override
        public void onError() {
            showPlayIdle();
        }

        @Override
        public void onRelease() {
            showPlayIdle();
        }
    };

    /**
     * Cleared by confirmPlanPurchase when the profile-tune confirmation feature is off; nothing in
     * this class sets it back to true.
     */
    public boolean canSubscribe = true;

    @Override
    public String createPageTag() {
        return ProfileTunePlansFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_profile_tune_plans_bs;
    }

    /**
     * Arguments are stored in a Bundle, and initArguments reads them back with the same two keys,
     * so both places must change together.
     */
    public static ProfileTunePlansFragment newInstance(String caller, RingBackToneDTO toneDTO) {
        ProfileTunePlansFragment instance = new ProfileTunePlansFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", caller);
        args.putSerializable("key:data-item", toneDTO);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void initArguments(Bundle args) {
        // With no arguments both fields stay null.
        if (args != null) {
            callerSource = args.getString("key:intent-caller-source", null);
            dataItem = (RingBackToneDTO) args.getSerializable("key:data-item");
        }
    }

    @Override
    public void bindViews(View rootView) {
        loadingLayout = rootView.findViewById(R.id.layout_data_loading_profile_tune);
        contentLayout = rootView.findViewById(R.id.layout_data_content_profile_tune);
        voiceText = rootView.findViewById(R.id.tv_voice_choice_profile_tune);
        durationText = rootView.findViewById(R.id.tv_duration_choice_profile_tune);
        languageText = rootView.findViewById(R.id.tv_language_choice_profile_tune);
        artistText = rootView.findViewById(R.id.tv_voice_profile_tune);
        profileNameText = rootView.findViewById(R.id.tv_profile_name_profile_tune);
        playLayout = rootView.findViewById(R.id.layout_play_profile_tune);
        playIcon = rootView.findViewById(R.id.iv_play_profile_tune);
        playProgress = rootView.findViewById(R.id.progress_play_profile_tune);
        voiceLayout = rootView.findViewById(R.id.voice_layout);
        timeLayout = rootView.findViewById(R.id.time_layout);
        languageLayout = rootView.findViewById(R.id.language_layout);

        voiceLayout.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);

        planLayout = rootView.findViewById(R.id.layout_plan);
        setButton = rootView.findViewById(R.id.tv_set_bottom_sheet);
        callerChoiceLayout = rootView.findViewById(R.id.caller_choice_layout);
        playForAllCallersInfo = rootView.findViewById(R.id.play_for_all_callers_info);

        // Logged-in users get the caller choice; others see the play-for-all-callers notice
        // instead.
        if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
            callerChoiceLayout.setVisibility(View.VISIBLE);
            playForAllCallersInfo.setVisibility(View.GONE);
        } else {
            callerChoiceLayout.setVisibility(View.GONE);
            playForAllCallersInfo.setVisibility(View.VISIBLE);
        }

        durationFormatter = DurationFormatter.getInstance();

        // Loading stays visible until applyLanguageSelection shows the content.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        showPlayIdle();
        // Disabled until a plan is checked or pricing is loaded.
        setButton.setEnabled(false);

        planLayout.setPlanSelectionListener(planListener);
        setButton.setOnClickListener(clickListener);
        playLayout.setOnClickListener(clickListener);

        // Default duration of 60 minutes, which setDurationMinutes stores as 3,600,000 ms plus its
        // picker split.
        long defaultDuration = 60;
        setDurationMinutes(defaultDuration);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View rootView) {
        // selectedTone is still null here, so only the profile name is filled.
        updateDetails();

        // The fetch depends on dataItem's type, compared ignoring case; any type other than chart
        // or ringback starts no fetch.
        if (dataItem.getType().equalsIgnoreCase("chart")) {
            BaselineApplication.instance.getConnector().fetchPlaylistSearch(dataItem.getId(), new ChartLoadCallback(this));
        } else if (dataItem.getType().equalsIgnoreCase("ringback")) {
            BaselineApplication.instance.getConnector().fetchRingbackById(dataItem.getId(), true, new PlanLoadCallback(this));
        }
    }

    /**
     * Idle state of the play area: spinner hidden, play icon shown.
     */
    void showPlayIdle() {
        playProgress.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_play_accent_16dp);
    }

    /**
     * Fills the texts from dataItem and selectedTone; without a selected tone only the name is
     * set.
     */
    public void updateDetails() {

        // Falls back to the track name when the tone has no name.
        profileNameText.setText(dataItem.getName() != null ? dataItem.getName() : dataItem.getTrackName());

        if (selectedTone != null) {
            voiceText.setText(selectedTone.getPrimaryArtistName());

            // A tone already in the priority list takes its duration from the last play rule's
            // schedule. A schedule the formatter reports as -1, or no rules at all, gives 60
            // minutes. For example, a schedule of 7,200,000 ms sets 120 minutes.
            List<PlayRuleDTO> playRules = getPlayRules(selectedTone);
            long millis = 0;
            if (playRules != null && playRules.size() > 0) {
                millis = DurationFormatter.getScheduleDurationMillis(playRules.get(playRules.size() - 1).getSchedule());
                long hours = (millis != -1) ? TimeUnit.MILLISECONDS.toMinutes(millis) : 60;
                setDurationMinutes(hours);
            } else {
                setDurationMinutes(60);
            }
            durationText.setText(durationFormatter.formatDurationText(getActivity(), durationMillis));

            // A non-empty language code is mapped to its display name from the catalog languages,
            // and an unknown code is shown as is. An empty or null code is shown without lookup.
            String lang = selectedTone.getLanguage();
            if (!TextUtils.isEmpty(lang)) {
                lang = (String) BaselineApplication.instance.getConnector().getCatalogLanguages().get(lang);
                if (lang == null) {
                    lang = selectedTone.getLanguage();
                }
            }
            languageText.setText(lang);
            artistText.setText(selectedTone.getPrimaryArtistName());
        }
    }

    /**
     * Hands this fragment to resultListener so the host can react to the new plan state; does
     * nothing without a listener.
     */
    void notifyPlanChanged() {
        if (resultListener != null) {
            resultListener.bind(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result hides the progress dialog; only request code 0 logs it as a
        // cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (requestCode == 0) {
                logSelectionEvent("online", "cancel");
            }
            showProgress(false);
            return;
        }
        // Request code 2 with a result needs no further work.
        if (requestCode == 2) {
            // nothing to handle for this request code
        } else if (requestCode == 0) {
            // A cg_error extra whose value equals cg_error, ignoring case, is logged as a failure
            // and ends handling here.
            if (data.hasExtra("cg_error") && "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
                logSelectionEvent("online", "cg failure");
                showProgress(false);
                return;
            }

            // The cg_rurl extra is passed on to fetchConsentUrl, whose reply decides the logged
            // choice.
            String extData = data.getStringExtra("cg_rurl");
            BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    RUrlResponseDto responseDto = (RUrlResponseDto) o;
                    // Replies arriving after the fragment is detached are dropped before touching
                    // any views.
                    if (!isAdded()) {
                        return;
                    }

                    // Any reply other than "success" is logged as "no", but
                    // resultListener.refresh is still called.
                    logSelectionEvent("online", "success".equalsIgnoreCase(responseDto.getMessage()) ? "yes" : "no");

                    showProgress(false);
                    if (resultListener != null) {
                        resultListener.refresh(ProfileTunePlansFragment.this, selectedTone);
                    }
                }

                @Override
                public void onFailure(String s) {
                    // On failure the progress is hidden, the message is shown as a snack bar, and
                    // resultListener is handed the tone through bind.
                    if (!isAdded()) {
                        return;
                    }
                    showProgress(false);
                    showSecondSnackBar(AppSnackBar.Type.FAILURE, s);
                    if (resultListener != null) {
                        resultListener.bind(ProfileTunePlansFragment.this, selectedTone);
                    }
                }
            }, extData, null);

        }
    }

    /**
     * Creates the progress dialog once, non-cancelable, and reuses it for every later show or
     * hide.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }
        if (show)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    /**
     * Converts minutes to milliseconds and to the split form used by the duration picker; for 60
     * minutes durationMillis becomes 3,600,000.
     */
    private void setDurationMinutes(long mins) {
        durationMillis = TimeUnit.MINUTES.toMillis(mins);
        durationOptions = durationFormatter.toDayHourMinute(durationMillis);
    }

    /**
     * Stops any preview when the fragment stops, so playback doesn't outlive the visible sheet.
     */
    @Override
    public void onStop() {

        if (getManager().isPlaying()) {
            getManager().release();
        } else {
            try {
                getManager().release();
            } catch (Exception e) {
            }
        }

        super.onStop();
    }

    /**
     * Returns null unless the tone's id is in the priority list; otherwise it fetches play rules
     * from the connector using selectedTone's id.
     */
    private List<PlayRuleDTO> getPlayRules(RingBackToneDTO tone) {
        List<PlayRuleDTO> playRules = null;

        if (isToneSet(tone.getId())) {
            playRules = BaselineApplication.instance.getConnector().getPlayRules(selectedTone.getId());
        }
        return playRules;
    }

    /**
     * A tone counts as set when the connector has its id in the priority list; this picks the
     * button label and whether play rules are read.
     */
    boolean isToneSet(String toneId) {
        return BaselineApplication.instance.getConnector().isInPriorityList(toneId);
    }

    // Decides per confirmation type whether the confirmation step is shown.
    boolean isConfirmationRequired(ConfirmationType type, boolean forceConfirmation) {
        boolean loggedIn = BaselineApplication.instance.getConnector().isUserLoggedIn();
        // Decided by the enum's ordinal. Ordinal 0 always requires confirmation; 1 requires it
        // unless it is not forced and the user is logged in; 2 requires it only when logged out; 3
        // never does; any later ordinal always does. For example, ordinal 1 with forceConfirmation
        // false for a logged-in user returns false.
        int ordinal = type.ordinal();
        boolean required = true;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return ordinal != 3;
                }
                return !loggedIn;
            }
            if (!forceConfirmation && loggedIn) {
                required = false;
            }
        }
        return required;
    }

    /**
     * Offers a plan upgrade before purchasing when the feature allows it. Only a list stored as
     * planLayout's extras is checked. With several entries, their availability is checked and the
     * result routed to a pricing dialog or a direct purchase. With one entry whose catalog
     * subscription differs from the user's, a dialog or an automatic upgrade follows. Every other
     * case falls through to confirmPlanPurchase with the user's plan.
     */
    void checkPlanAndPurchase(GiftnNormalPlanConfirmDialog.PLAN userPlan) {
        if (!AppFeatureConfig.isPlansUpgradeSupported2()) {
            confirmPlanPurchase(userPlan);
            return;
        }

        if (planLayout.getExtras() != null && planLayout.getExtras() instanceof List) {
            try {
                // The cast is unchecked; a ClassCastException or NullPointerException in this
                // block is printed and the plain purchase at the end still runs.
                final List<PricingIndividualDTO> pricingList = (List<PricingIndividualDTO>) planLayout.getExtras();
                if (pricingList != null && pricingList.size() > 1) {
                    showProgress(false);
                    // This branch returns right after the call, so the final confirmPlanPurchase
                    // is skipped and the purchase continues only from these callbacks.
                    BaselineApplication.instance.getConnector().checkPricingAvailability(pricingList, new PricingListener() {
                        @Override
                        public void onPricingLoaded(List<PricingIndividualDTO> pricingDTOs) {
                            DialogHelper.showPricingDialog(getHostActivity(), pricingDTOs, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
                                @Override
                                public void onConfirm(PricingIndividualDTO selected) {
                                    subscriptionRequested = true;
                                    pricingIndividual = selected;
                                    updateSubscription(selected.getCatalogSubscriptionId(), true);
                                    confirmPlanPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
                                }

                                @Override
                                public void onCancel() {
                                    updateSubscription(null, false);
                                }
                            });
                        }

                        // Updated pricing skips the dialog and upgrades to the first entry of the
                        // original list.
                        @Override
                        public void onPricingUpdated(List<PricingIndividualDTO> pricingDTOs) {
                            subscriptionRequested = true;
                            updateSubscription(pricingList.get(0).getCatalogSubscriptionId(), true);
                            confirmPlanPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
                        }
                    });
                    return;
                } else if (pricingList != null && pricingList.size() == 1) {
                    // The ids are compared only when both the entry and the user's subscription
                    // exist with a catalog id, and they are compared ignoring case.
                    if (pricingList.get(0).getCatalogSubscriptionId() != null && BaselineApplication.instance.getConnector().getUserSubscription() != null) {
                        if (!pricingList.get(0).getCatalogSubscriptionId().equalsIgnoreCase(BaselineApplication.instance.getConnector().getUserSubscription().getCatalog_subscription_id())) {
                            // With single-plan upgrades enabled the user is asked and this method
                            // returns; otherwise the upgrade is recorded and the purchase below
                            // proceeds.
                            if (AppFeatureConfig.isShowSinglePlanUpgrade2()) {
                                DialogHelper.showPricingDialog(getHostActivity(), pricingList, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
                                    @Override
                                    public void onConfirm(PricingIndividualDTO selected) {
                                        subscriptionRequested = true;
                                        pricingIndividual = selected;
                                        updateSubscription(selected.getCatalogSubscriptionId(), true);
                                        confirmPlanPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
                                    }

                                    @Override
                                    public void onCancel() {
                                        updateSubscription(null, false);
                                    }
                                });
                                return;
                            } else {
                                subscriptionRequested = true;
                                updateSubscription(pricingList.get(0).getCatalogSubscriptionId(), true);
                            }
                        }
                    }
                }
            } catch (ClassCastException | NullPointerException exception) {
                exception.printStackTrace();
            }
        }
        confirmPlanPurchase(userPlan);
    }

    /**
     * Settles which subscription or individual price is bought, shows progress and enqueues a
     * ConfirmationRequest. Its PurchaseCallback receives the tone, both prices, the formatted
     * duration and the gift parent id.
     */
    void confirmPlanPurchase(GiftnNormalPlanConfirmDialog.PLAN userPlan) {
        showProgress(true);
        String giftAccountId = null;
        RingBackToneDTO toneDTO =  planLayout.getRingBackToneDTO();
        catalogSubscription = null;
        // The gift path uses the child's catalog subscription, with the parent id as the gift
        // account.
        if (giftAvailable && userPlan == GiftnNormalPlanConfirmDialog.PLAN.GIFT) {
            catalogSubscription = childInfo.getCatalogSubscription();
            giftAccountId = childInfo.getParentId();
            pricingIndividual = null;
        } else {
            // No plan rows means individual pricing. A price already chosen in an upgrade dialog
            // is kept; otherwise planLayout's individual price is used.
            if (planLayout.getPlanCount() == 0) {
                if(pricingIndividual == null) {
                    pricingIndividual = planLayout.getPricingIndividualDTO();
                    catalogSubscription = null;
                }
            } else {
                // With plan rows, the checked plan's price is used and any individual price is
                // cleared.
                catalogSubscription = planLayout.getSelectedPlan().getPriceDTO();
                pricingIndividual = null;
            }
        }

        // The duration is formatted from durationMillis as it stands at confirmation.
        String profileDuration = durationFormatter.formatDuration(durationMillis);
        // The callback and request get these copies, so later assignments to the fields don't
        // alter this request.
        PricingSubscriptionDTO finalCatalogSubscription = catalogSubscription;
        PricingIndividualDTO finalPricingIndividual = pricingIndividual;

        if(!AppFeatureConfig.isShownConfirmationForProfileTune2()) {
            canSubscribe = false;
        }

        // A listed plan's description wins over the individual price's long description; with
        // neither, the earlier value stays.
        if (planLayout.getSelectedPlan() != null)
            planDescription = planLayout.getSelectedPlan().getPriceDTO().getDescription();
        else if (finalPricingIndividual != null)
            planDescription = finalPricingIndividual.getLongDescription();

        RbtConnector connector = BaselineApplication.instance.getConnector();
        String source = callerSource;
        PurchaseCallback confirmationCallback = new PurchaseCallback(this, toneDTO, finalCatalogSubscription, finalPricingIndividual, profileDuration, giftAccountId, null);
        String baseUrl = new BaseApi().getBaseUrl();
        ConfirmationRequest request = new ConfirmationRequest(connector, source, toneDTO, finalCatalogSubscription, finalPricingIndividual, null, confirmationCallback);
        // ApiClient.init() runs before ApiClient.service is read for the enqueue.
        ApiClient.init();
        ApiClient.service.request(baseUrl, request).enqueue();
    }

    /**
     * Passes the confirmed choice to purchaseProfileTune with a null fourth argument; the result
     * goes to PurchaseComboCallback4.
     */
    void purchase(RingBackToneDTO toneDTO, PricingSubscriptionDTO subscription, PricingIndividualDTO individual, String profileDuration, String giftAccountId) {
        BaselineApplication.instance.getConnector().purchaseProfileTune(toneDTO, subscription, individual, null, profileDuration, giftAccountId, new PurchaseComboCallback4(this));
    }

    /**
     * Reports a consent step with the current plan fields, so it reflects the values set by the
     * last confirmPlanPurchase.
     */
    void logSelectionEvent(String type, String choice) {
        RingBackToneDTO toneDTO = planLayout.getRingBackToneDTO();
        DefaultAnalyticsTracker.getInstance().trackSecondConsent(callerSource, sourceTag, toneDTO, catalogSubscription, pricingIndividual, null, type, choice);
    }

    /**
     * Called with the tone and a null error after a successful fetch, and with null plus the
     * message after a failed one.
     */
    void logEvent(Object object, String error) {
        DefaultAnalyticsTracker.getInstance().trackPricingDisplay(callerSource, object, error);
    }

    /**
     * Shows a one-button message dialog, only while the fragment is attached.
     */
    void showMessageDialog(String message) {
        if (!isAdded()) {
            return;
        }

        DialogHelper.showMessageDialog(getHostActivity(), null, message, getString(R.string.cg_dialog_btn_ok), false, false, null);
    }

    /**
     * Empties the plan list, then asks the connector to mark status; ProfileTuneCallback refetches
     * plans on success or shows the failure.
     */
    void reloadPlans() {
        planLayout.clearPlans();
        BaselineApplication.instance.getConnector().markStatusTrue(new ProfileTuneCallback(this));
    }

    void applyLanguageSelection() {
        // Derives voiceOptions from the selected language and takes selectedTone at voiceIndex,
        // which must lie within the new list.
        selectedLanguage = languages.get(languageIndex);
        voiceOptions = durationFormatter.getSongsByArtist(voicesByLanguage, selectedLanguage);
        selectedTone = voiceOptions.get(voiceIndex);
        selectedTone.getLanguage();

        // A row is clickable only when it has more than one choice: the language row when several
        // languages exist, and the other row when the language has several entries.
        if (languages.size() > 1) {
            voiceLayout.setOnClickListener(clickListener);
        } else {
            voiceLayout.setOnClickListener(null);
        }

        if (voiceOptions.size() > 1) {
            languageLayout.setOnClickListener(clickListener);
        } else {
            languageLayout.setOnClickListener(null);
        }

        // The button stays disabled until the reloaded plans enable it.
        setButton.setEnabled(false);

        updateDetails();

        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Logged-in users have the gift option cleared and plans reloaded directly; others go
        // through checkFamilyRole first.
        if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
            giftAvailable = false;
            reloadPlans();
        } else {
            BaselineApplication.instance.getConnector().checkFamilyRole(new ContactLoadCallback(this));
        }
    }

    /**
     * Fetches the selected tone with its pricing and fills planLayout. Listed subscriptions become
     * checkable rows; failing that, the first individual price is shown, with the whole list kept
     * as extras for checkPlanAndPurchase; failing that, an empty-plan message appears. It then
     * refreshes the button, notifies the listener and logs the display.
     */
    void fetchRingBackTone() {
        BaselineApplication.instance.getConnector().fetchRingbackById(selectedTone.getId(), true, new FullCallback() {
            @Override
            public void onSuccess(Object o) {
                RingBackToneDTO ringBackDTO = (RingBackToneDTO) o;
                if (!isAdded()) {
                    return;
                }

                ringBackDTO.migrate(dataItem);
                planLayout.resetPlans();
                planLayout.setRingBackToneDTO(ringBackDTO);

                List<PricingSubscriptionDTO> subscriptionDTOS = ringBackDTO.getPricingSubscriptionDTOS();
                // Only subscriptions with a retail price amount are added, and the first row added
                // is checked so a plan is preselected.
                if (subscriptionDTOS != null && subscriptionDTOS.size() > 0) {
                    for (PricingSubscriptionDTO planDTO : subscriptionDTOS) {
                        PlanCheckItem planItem = new PlanCheckItem(attachedContext);
                        if (planDTO != null && planDTO.getRetail_priceObject() != null && planDTO.getRetail_priceObject().getAmount() != null) {
                            planLayout.addPlan(planItem, planDTO);
                        }

                        if (planLayout.getPlanCount() == 1) {
                            planItem.setChecked(true);
                        }
                    }
                } else {
                    // Individual pricing shows the first entry, and the full list becomes
                    // planLayout's extras, read later by checkPlanAndPurchase.
                    List<PricingIndividualDTO> pricingIndividualDTOS = ringBackDTO.getPricingIndividualDTOS();

                    if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() > 0) {
                        boolean isPlanAvailable = planLayout.setIndividualPricing(pricingIndividualDTOS.get(0));
                        planLayout.setExtras(pricingIndividualDTOS);
                        // For a tone already in the priority list, the button state is left as it
                        // was.
                        if (!BaselineApplication.instance.getConnector().isInPriorityList(selectedTone.getId()))
                            setButton.setEnabled(isPlanAvailable);
                    } else {
                        planLayout.showMessage(getString(R.string.msg_empty_plan));
                        setButton.setEnabled(false);
                    }
                }
                // Runs after filling, so an unchanged duration for an already set tone disables
                // the button again.
                refreshButtonState();
                notifyPlanChanged();

                logEvent(ringBackDTO, null);

            }

            // Warnings and failures both show the message; only failures are logged.
            @Override
            public void onWarning(String s) {
                handleFetchResult(s, false);
            }

            @Override
            public void onFailure(String s) {
                handleFetchResult(s, true);
            }
        });
    }

    /**
     * Shows a fetch message in planLayout and notifies the listener, if attached; error decides
     * whether it is logged.
     */
    void handleFetchResult(String message, boolean error) {
        if (!isAdded()) {
            return;
        }

        planLayout.showMessage(message);
        notifyPlanChanged();
        if (error) {
            logEvent(null, message);
        }
    }

    /**
     * Labels the button set or update according to whether the tone is in the priority list. It
     * disables the button when the chosen duration equals the last play rule's schedule. For
     * example, a current 60-minute schedule (3,600,000 ms) with 60 minutes chosen disables it. It
     * never enables the button.
     */
    void refreshButtonState() {
        if (!isAdded()) {
            return;
        }

        if (selectedTone != null) {
            setButton.setText(getString(!isToneSet(selectedTone.getId()) ? R.string.set_small : R.string.tune_update));
            List<PlayRuleDTO> playRules = getPlayRules(selectedTone);
            if (playRules != null && playRules.size() > 0) {
                long millis = DurationFormatter.getScheduleDurationMillis(playRules.get(playRules.size() - 1).getSchedule());
                if (millis != -1 && millis == durationMillis) {
                    setButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Only reports the upgrade to analytics, with the current catalog id (or null when there is no
     * subscription), the target id and the flag; cancelled dialogs pass null and false.
     */
    void updateSubscription(String catalogId, boolean enableSubscribe) {
        UserSubscriptionDTO userSubscription = BaselineApplication.instance.getConnector().getUserSubscription();
        RingBackToneDTO toneDTO =  planLayout.getRingBackToneDTO();
        String currentCatalogId = userSubscription != null ? userSubscription.getCatalog_subscription_id() : null;

        DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(callerSource, toneDTO, catalogSubscription, pricingIndividual,null,
                currentCatalogId, catalogId, enableSubscribe);
    }
}
