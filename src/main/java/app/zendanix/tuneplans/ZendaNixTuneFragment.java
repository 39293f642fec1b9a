/*
 * Shows a tune chosen for an automatic profile, lets the user preview it, pick a price plan and
 * turn the profile on or off, and for the meeting profile lists today's current and upcoming
 * meetings behind a switch. initArguments supplies the tune, caller source and auto-set flag, and
 * initData matches the tune id against the app config's silent, roaming, low-battery and meeting
 * entries to find profileTag and its stored on/off state. bindViews wires views and listeners, and
 * initView loads the tune list either directly or through a playlist search. loadPlans fetches the
 * tune's prices, then either builds the meeting lists or hands a fixed duration to purchaseTune,
 * which loads purchase utility data before sending the purchase requests. State is shared through
 * public fields, the static MeetingCache.meetingToggleState and MeetingsAdapter.reminderSet flags
 * and the AutoTuneRepository store, and the network callbacks written here check isAdded before
 * touching views.
 */
package app.zendanix.tuneplans;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.MeetingsAdapter;
import app.analytics.DefaultAnalyticsTracker;
import app.autodetect.repo.AutoTuneRepository;
import app.tones.sdk.client.helper.ApiRequestHelper;
import app.dialog.DialogHelper;
import app.event.MeetingUpdateEvent;
import app.image.circle.DurationFormatter;
import app.meeting.db.MeetingDao;
import app.meeting.model.MeetingCache;
import app.meeting.reminder.MeetingFlags;
import app.meeting.reminder.MeetingReminders;
import app.meeting.sync.MeetingScheduler;
import app.meeting.sync.MeetingSdkInitializer;
import app.meeting.sync.SyncCallback;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.player.AudioPlayer.PlayerCallback;
import app.ui.Binder;
import app.ui.base3.BaseFragment;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.LowBattery;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Meeting;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Roaming;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Silent;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.customview.RegularTextView;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.LabeledView;
import com.vallevel.rbt.baseline.widget.PlanViewLayout;
import com.vallevel.rbt.du.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Most members are public fields read and written by several listeners and callbacks, so their
 * values depend on which of initArguments, initData, bindViews and the network replies have
 * already run.
 */
public class ZendaNixTuneFragment extends BaseFragment {
    private static final Boolean NETWORK_AUTO_SET = false;
    /**
     * Reacts to the meeting switch. Turning it off either removes the meeting play rule or
     * purchases for the time until the next meeting; turning it on goes through
     * applyMeetingSwitch. Both paths then refresh the two meeting lists.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Reads the button's own state rather than the isChecked argument; the off path clears
            // MeetingCache.meetingToggleState and the on path sets it.
            if (!compoundButton.isChecked()) {
                userToggled = true;
                List<MeetingsModel> meetingList = meetingManager.getMeetings();
                // Milliseconds until the next meeting; formatted into the duration string only if
                // the purchase branch below is taken.
                long time_in_ms = meetingManager.getTimeUntilNext();
                if (!meetingList.isEmpty()) {
                    pendingChange = true;
                    meetingManager.saveMeetings(meetingList);
                    // userToggled and pendingChange were both set true just above, so this test
                    // turns on the shared MeetingCache.meetingToggleState alone: when it is true
                    // the rule is removed, and only when it is already false does the purchase
                    // branch run.
                    if (userToggled && MeetingCache.meetingToggleState && pendingChange) {
                        MeetingCache.meetingToggleState = false;
                        // The button is already unchecked on this path, so setChecked(false)
                        // changes nothing and CompoundButton does not call this listener again.
                        meetingSwitch.setChecked(false);
                        fetchMeetingState();
                    } else {
                        purchaseTune(profileHelper.formatDuration(time_in_ms), true);
                    }
                } else {
                    // With no meetings to save, the whole-day meeting reminder is turned off and
                    // the stored play rule is deleted through fetchMeetingState.
                    MeetingReminders.disableMeetingDay(getActivity());
                    fetchMeetingState();
                    meetingSwitch.setChecked(false);
                }
                // Cleared on every off path, whichever branch ran above.
                MeetingCache.meetingToggleState = false;
            } else {
                userToggled = false;
                // applyMeetingSwitch either purchases for the next meeting or marks the whole-day
                // state; see that method.
                applyMeetingSwitch();
                MeetingCache.meetingToggleState = true;
            }

            // refresh both meeting lists
            if (upcomingAdapter != null) {
                // Posting defers the refresh to a later pass of the UI queue instead of changing
                // the adapters while the switch event is still being handled.
                upcomingList.post(new Runnable() {
                    public void run() {
                        upcomingAdapter.notifyDataSetChanged();
                    }
                });

            }
            if (currentAdapter != null) {
                // Also posted through upcomingList, so the current-meetings refresh runs on the
                // same view queue as the upcoming one.
                upcomingList.post(new Runnable() {
                    public void run() {
                        currentAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

    };
    public RegularTextView noMeetingsText;
    public SwitchCompat meetingSwitch;
    public RelativeLayout todaysMeetingLayout;
    public RecyclerView currentList, upcomingList;
    public NestedScrollView meetingScroll;
    public LinearLayout meetingListView;
    public MeetingsAdapter upcomingAdapter, currentAdapter;
    /**
     * bindViews assigns both of these from the same view id, so they refer to one widget;
     * showMeetingLayout hides it through allCallerLabel and shows it through allCallerView.
     */
    public LabeledView allCallerView, allCallerLabel;
    public RegularTextView setForAllText;
    public LinearLayout callerChoiceLayout;
    public TextView playForAllInfo;
    /**
     * Routes plan selections from the plan layout to onPlanChecked.
     */
    public PlanViewLayout.PlanSelectionListener planListener = this::onPlanChecked;
    /**
     * Handles both the set button, which flips the profile on or off, and the play area, which
     * starts or stops the preview.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            // For the meeting profile, toggling needs READ_CALENDAR; every other profile is
            // toggled straight away in the else branch.
            if (id == setButton.getId()) {
                Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
                if (profileTag.equalsIgnoreCase(meeting.getTag())) {
                    Activity context = getActivity();
                    List<String> appPerms = new ArrayList<>();
                    String[] permList = new String[]{Manifest.permission.READ_CALENDAR};
                    boolean granted;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String perm : permList) {
                            int status = context.checkSelfPermission(perm);
                            if (status == PackageManager.PERMISSION_GRANTED) {
                                appPerms.add(perm);
                            }
                        }
                        // With one permission in the list, granted is true only when that single
                        // permission was added, that is 1 == 1.
                        granted = appPerms.size() == permList.length;
                    } else {
                        // Before API 23 permissions are granted at install time, so no runtime
                        // check is made.
                        granted = true;
                    }
                    if (granted) {
                        AutoTuneRepository repository = new AutoTuneRepository(getAttachedContext());
                        // The new state is written to a fresh repository and the button label is
                        // updated to match before any meeting work starts.
                        enabled = !enabled;
                        repository.setEnabled(profileTag, enabled);
                        updateSetButtonText();
                        if (profileTag.equalsIgnoreCase(meeting.getTag())) {
                            if (enabled) {
                                meetingProgress.setVisibility(View.VISIBLE);
                                if (prefs.isEnabled(profileTag)) {
                                    Meeting m = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
                                    // Uses the same chart-id match initData uses to pick the
                                    // meeting tag; only then is the list shown and
                                    // meetingChangeListener registered for meeting updates.
                                    if (m != null && selectedTune.getId().equals(m.getChartid())) {
                                        meetingListView.setVisibility(View.VISIBLE);
                                        BaselineApplication.instance.registerMeetingNotifications(meetingChangeListener);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without the permission enabled is left unchanged and the system prompt
                        // is shown with request code 11111.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALENDAR}, 11111);
                    }
                } else {
                    AutoTuneRepository repository = new AutoTuneRepository(getAttachedContext());
                    enabled = !enabled;
                    repository.setEnabled(profileTag, enabled);
                    updateSetButtonText();
                }

                // Runs whenever enabled ends up true, including when the permission was refused
                // and the profile was already enabled.
                if (enabled) {
                    BaselineApplication.instance.registerAutoDetect();
                }
            } else if (id == playLayout.getId()) {
                // Tapping while playing stops the preview; otherwise any earlier player is
                // released and a new one is prepared with currentTune's preview URL.
                if (getManager().isPlaying()) {
                    getManager().release();
                } else {
                    // Release can fail when no player was prepared; the failure is swallowed so
                    // the new preview can still start.
                    try {
                        getManager().release();
                    } catch (Exception ex) {
                    }
                    if (currentTune != null) {
                        getManager().sourceUrl = currentTune.getPreviewStreamUrl();
                        // The listener is attached before prepare so that onPreparing and later
                        // events reach playbackListener.
                        getManager().listener = playbackListener;
                        getManager().prepare(getContext());
                    }
                }
            }
        }
    };
    public ContentLoadingProgressBar meetingProgress, playProgress;
    public PlanViewLayout planLayout;
    public ProgressDialog progressDialog;
    /**
     * Notified through bind after plans load or fail, and through bind or refresh after the
     * consent step in onActivityResult.
     */
    public app.ui.Binder<BaseFragment, RingBackToneDTO> listener;
    /**
     * selectedTune comes from the arguments; currentTune is the tune previewed, whose artist name
     * is shown and which is passed to the listener.
     */
    public RingBackToneDTO selectedTune, currentTune;
    public DurationFormatter profileHelper;
    /**
     * autoSet comes from the arguments and lets loadPlans purchase without a tap; enabled is the
     * stored on/off state for profileTag and is flipped by the set button.
     */
    public boolean autoSet, enabled;
    public AppCompatTextView profileNameText;
    public AppCompatTextView voiceText;
    public AppCompatImageView playIcon;
    public String callerSource;
    public ViewGroup playLayout, contentLayout, loadingLayout;
    /**
     * Told through onTagFound when an enabled meeting profile finishes loading its plans.
     */
    public ZendaNixTuneFragment.AutoSetListener callback;
    public AppCompatTextView setButton;
    /**
     * Created in initData and used later to read and write the profile's reference id, stored tune
     * and enabled flag.
     */
    public AutoTuneRepository prefs;
    /**
     * Set in initData from the first config entry whose id matches the tune; stays null when none
     * matches.
     */
    public String profileTag;
    public boolean pendingChange = false;
    public MeetingScheduler meetingManager;
    /**
     * Recorded from setUserVisibleHint; onMessageEvent refreshes the lists only while this is
     * false.
     */
    public boolean visibleToUser;
    public List<RingBackToneDTO> ringBackTones;
    public String networkType;
    public boolean userToggled = false;
    /**
     * Drives the play icon from player events: preparing shows the spinner, early progress shows
     * the pause icon, and completion, release or error restore the play icon.
     */
    public PlayerCallback playbackListener = new PlayerCallback() {
        @Override
        public void onPreparing() {
            playProgress.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int progress) {
            // Only progress values below 10 swap the spinner for the pause icon; for example a
            // first report of 0 does so, while later reports of 10 or more leave the views as they
            // are.
            if (progress < 10) {
                playProgress.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.drawable.ic_pause_accent_16dp);
            }
        }

        @Override
        public void onComplete() {
            showPlayButton();
        }

        @Override
        public void onRelease() {
            showPlayButton();
        }

        @Override
        public void onError() {
            showPlayButton();
        }
    };
    /**
     * Filled by loadTunes: tunes keyed by primary artist, the artist names, the chosen artist and
     * that artist's tunes.
     */
    public HashMap<String, List<RingBackToneDTO>> groupedTunes;
    public List<String> optionNames;
    public String selectedOption;
    /**
     * Both indexes stay 0 in this code, so loadTunes takes the first artist and, when no
     * profileTag is known, that artist's first tune.
     */
    public int optionIndex = 0;
    public int tuneIndex = 0;
    public List<RingBackToneDTO> filteredTunes;
    public MeetingsAdapter.MeetingActionListener adapterListener = new MeetingActionCallback(this);

    /**
     * Lets the meetings list reach this fragment when a row's action is taken.
     */
    public static class MeetingActionCallback implements MeetingsAdapter.MeetingActionListener {
        /**
         * Kept so the meetings adapter's row actions can reach the fragment that owns the lists.
         */
        public final ZendaNixTuneFragment fragment;

        public MeetingActionCallback(ZendaNixTuneFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Registered from the set button for the meeting profile: updates rebuild the lists on the UI
     * thread, and a hit purchases the tune until the next meeting.
     */
    public SyncCallback meetingChangeListener = new SyncCallback() {
        @Override
        public void onUpdate() {
            // getActivity is null once the fragment is detached, and then the update is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupMeetingLists();

                    }
                });
            }
        }

        @Override
        public void onHit() {
            // Falls back to a duration of 0 ms when meetingManager has not been created yet.
            purchaseTune(profileHelper.formatDuration(meetingManager != null ? meetingManager.getTimeUntilNext() : 0), true);

        }
    };


    /**
     * Called when the switch is turned on and from loadPlans in auto-set mode. With meetings to
     * keep it saves them, marks the state as in progress and purchases for the time until the next
     * meeting; with none it records the whole-day state and turns the switch on.
     */
    public void applyMeetingSwitch() {
        List<MeetingsModel> meetingList = meetingManager.getMeetings();
        if (!meetingList.isEmpty()) {
            meetingManager.saveMeetings(meetingList);
            MeetingProfileUserState.updateUserMeetingState(getActivity(), MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SET_PROGRESS);
            purchaseTune(profileHelper.formatDuration(meetingManager.getTimeUntilNext()), true);
        } else {
            MeetingProfileUserState.updateUserMeetingState(getActivity(), MeetingProfileUserState.ALL_MEETINGS_IN_DAY);
            // Has no effect when the switch is already on; otherwise it calls switchListener if
            // that listener has been attached by setupMeetingLists.
            meetingSwitch.setChecked(true);
        }
    }

    /**
     * Logs one purchase step for analytics, for example step online with result yes, no, cancel or
     * cg failure from onActivityResult.
     */
    public final void submitTuneSelection(String step, String result) {
        RingBackToneDTO dto = planLayout.getRingBackToneDTO();
        RingBackToneDTO clone = dto;
        try {
            // The logged copy is tagged with the auto-profile subtype; if clone throws, the plain
            // DTO is logged untagged.
            clone = dto.clone();
            clone.setSubType(APIRequestParameters.EModeSubType.RINGBACK_PROFILE_AUTO);
        } catch (Exception ex) {
            clone = dto;
        }
        DefaultAnalyticsTracker.getInstance().logPurchaseStep(callerSource, networkType, clone, null, null, null, step, result);
    }

    public ZendaNixTuneFragment setAutoSetCallback(ZendaNixTuneFragment.AutoSetListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Shows the selected tune's name, falling back to its caption when the name is empty, and the
     * artist of currentTune only once that is set.
     */
    public final void updateTuneName() {
        String profileName = selectedTune.getName();
        if (TextUtils.isEmpty(profileName)) {
            profileName = selectedTune.getCaption();
        }

        this.profileNameText.setText(profileName);
        if (currentTune != null)
            this.voiceText.setText(currentTune.getPrimaryArtistName());
    }

    /**
     * A null item is ignored. Only a checked plan enables the set button and shows its price
     * description in the footer; unchecking leaves both as they were.
     */
    public final void onPlanChecked(PlanCheckItem checkedPlan) {
        if (checkedPlan == null) {
            return;
        }
        if (checkedPlan.isChecked()) {
            setButton.setEnabled(true);
            planLayout.setFooterText(checkedPlan.getPriceDTO().getDescription());
        }
    }

    /**
     * Does nothing once detached. Shows the message in the plan area and notifies the listener;
     * with clearProfile it also logs a view with no tune.
     */
    public void showError(String message, boolean clearProfile) {
        if (!isAdded()) {
            return;
        }
        planLayout.showMessage(message);
        fireListener();
        if (clearProfile) {
            saveTuneFor(null, message);
        }
    }

    /**
     * Shows a one-button dialog, only while the fragment is attached.
     */
    public void showAlert(String message) {
        if (isAdded()) {
            DialogHelper.showMessageDialog(getHostActivity(), null, message, getString(R.string.cg_dialog_btn_ok), false, false, null);
        }
    }

    public final void fireListener() {
        if (listener != null) {
            listener.bind(this);
        }
    }

    /**
     * Fetches the full record for the selected tune, shows its prices, then either sets up the
     * meeting profile or starts the timed purchase for the other profiles, and finally notifies
     * the listener and logs the view.
     */
    public final void loadPlans() {
        BaselineApplication.instance.getConnector().fetchRingbackById(selectedTune.getId(), true, new FullCallback<RingBackToneDTO>() {
            @Override
            public void onSuccess(RingBackToneDTO dto) {
                if (!isAdded()) {
                    return;
                }
                // Merges the data already held in selectedTune into the fetched DTO before it is
                // handed to the plan layout.
                dto.migrate(selectedTune);
                planLayout.hideLoading();
                planLayout.setRingBackToneDTO(dto);
                List<PricingSubscriptionDTO> plans = dto.getPricingSubscriptionDTOS();
                if (plans != null && plans.size() > 0) {
                    for (PricingSubscriptionDTO plan : plans) {
                        PlanCheckItem typeIndex = new PlanCheckItem(getAttachedContext());
                        // Plans without a retail amount are skipped. Checking happens while the
                        // layout holds exactly one plan, so the first priced plan added becomes
                        // the default choice.
                        if (plan != null && plan.getRetail_priceObject() != null
                                && plan.getRetail_priceObject().getAmount() != null) {
                            planLayout.addPlan(typeIndex, plan);
                        }
                        if (planLayout.getPlanCount() == 1) {
                            typeIndex.setChecked(true);
                        }
                    }
                } else {
                    List<PricingIndividualDTO> individuals = dto.getPricingIndividualDTOS();
                    // With no subscription plans, the first individual price is used only if it
                    // has a non-empty short description; the set button follows
                    // addIndividualPlan's result.
                    if (individuals != null && individuals.size() > 0 && individuals.get(0).getShortDescription() != null
                            && !individuals.get(0).getShortDescription().isEmpty()) {
                        setButton.setEnabled(planLayout.addIndividualPlan(individuals.get(0)));
                    } else {
                        planLayout.showMessage(getString(R.string.msg_empty_plan));
                    }
                }
                Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
                Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();
                LowBattery lowBattery = AppConfigDataManipulator.getZendaNixAppConfig().getLowBattery();
                Roaming roaming = AppConfigDataManipulator.getZendaNixAppConfig().getRoaming();
                // The meeting profile does nothing more here unless it is enabled; then it may
                // apply the switch in auto-set mode, builds the lists and reports
                // onTagFound(false, true).
                if (profileTag != null && meeting != null && profileTag.equalsIgnoreCase(meeting.getTag())) {
                    if (enabled) {
                        if (autoSet) {
                            applyMeetingSwitch();
                        }
                        setupMeetingLists();
                        if (callback != null) {
                            callback.onTagFound(false, true);
                        }
                    }
                } else {
                    // One hour is 3,600,000 ms: silent and low battery get one hour, and roaming
                    // gets 24 hours, 86,400,000 ms, before formatting.
                    long duration = 3600 * 1000; // 1 hour
                    String timeLabel;
                    if (profileTag != null && profileTag.equalsIgnoreCase(silent.getTag())) {
                        timeLabel = profileHelper.formatDuration(duration);
                    } else if (profileTag != null && profileTag.equalsIgnoreCase(roaming.getTag())) {
                        timeLabel = profileHelper.formatDuration(24 * duration);
                    } else if (profileTag != null && profileTag.equalsIgnoreCase(lowBattery.getTag())) {
                        timeLabel = profileHelper.formatDuration(1 * duration);
                    } else {
                        // A tag matching none of the three profiles, or a null tag, returns here,
                        // so neither the listener nor the view log runs.
                        return;
                    }
                    // purchaseTune returns at once unless autoSet is true, so without auto-set
                    // this only prepares the plan view.
                    purchaseTune(timeLabel, autoSet);
                }

                fireListener();
                saveTuneFor(dto, null);
            }

            // A warning shows the message but keeps the profile; a failure also logs a view with
            // no tune.
            @Override
            public void onWarning(String status) {
                ZendaNixTuneFragment.this.showError(status, false);
            }

            @Override
            public void onFailure(String status) {
                ZendaNixTuneFragment.this.showError(status, true);
            }
        });

    }

    /**
     * Label is the enable string while the profile is off and the disable string while it is on.
     */
    public void updateSetButtonText() {
        this.setButton.setText(this.getString(!enabled ? R.string.enable : R.string.disable));
    }

    /**
     * The dialog is created once, made non-cancelable, and reused for every later show or dismiss.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs that the tune was viewed, with an optional message. A null DTO makes clone throw, so
     * the fallback logs null with the message, which is the path showError takes.
     */
    public final void saveTuneFor(RingBackToneDTO dto, String message) {
        RingBackToneDTO clone = dto;
        try {
            clone = dto.clone();
            clone.setSubType(APIRequestParameters.EModeSubType.RINGBACK_PROFILE_AUTO);
        } catch (Exception ex) {
            clone = dto;
        }
        DefaultAnalyticsTracker.getInstance().logTuneView(callerSource, clone, message);
    }

    /**
     * Deletes the play rule stored under this profile's reference id. On success it resets the
     * meeting track's stored tune, stops the meeting profile and refreshes both lists; a failure
     * only checks attachment.
     */
    public final void fetchMeetingState() {
        String referenceId = prefs.getReferenceId(profileTag);

        BaselineApplication.instance.getConnector().deletePlayRule(referenceId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status) {
                if (!isAdded()) {
                    return;
                }
                String trackid = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting().getTrackid();
                prefs.setTuneWithReference(trackid, false, null);
                // stopProfile receives reminderSet's value before it is cleared below.
                meetingManager.stopProfile(MeetingsAdapter.reminderSet);
                // After this step MeetingsAdapter.reminderSet is false in every case: a true value
                // is cleared and a false one stays false.
                if (MeetingsAdapter.reminderSet || MeetingFlags.enabled) {
                    MeetingsAdapter.reminderSet = false;
                }
                if (currentAdapter != null) {
                    currentList.post(new Runnable() {
                        public void run() {
                            currentAdapter.notifyDataSetChanged();
                        }
                    });
                }
                if (upcomingAdapter != null) {
                    currentList.post(new Runnable() {
                        public void run() {
                            upcomingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    /**
     * An empty tune list changes nothing, so the loading layout stays visible. Otherwise it groups
     * by artist, picks the tune to preview, reveals the content and asks for the profile data
     * flag.
     */
    public final void loadTunes(ChartItemDTO chartItemDTO) {
        ringBackTones = chartItemDTO.getRingBackToneDTOS();

        if (ringBackTones.size() > 0) {
            this.groupedTunes = this.profileHelper.groupByPrimaryArtist(ringBackTones);
            this.optionNames = this.profileHelper.getArtistNames(this.groupedTunes);
            // Needs at least one artist name, which a non-empty tune list gives through the
            // grouping above.
            this.selectedOption = optionNames.get(optionIndex);
            this.filteredTunes = this.profileHelper.getSongsByArtist(this.groupedTunes, this.selectedOption);
            if (profileTag != null) {
                // A known profile previews the tune stored for that tag, not one from the fetched
                // list.
                currentTune = ApiRequestHelper.parseRingBackTone(prefs.getProfile(profileTag));
            } else {
                currentTune = filteredTunes.get(tuneIndex);
            }
            updateTuneName();
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            planLayout.showLoading();
            // Shows the plan spinner first, then hands the reply to ProfileCallback.
            BaselineApplication.instance.getConnector().loadZendaNixDataFlag(new ProfileCallback(ZendaNixTuneFragment.this));


        }


    }

    /**
     * Builds the fragment with its arguments; the keys are read back in initArguments, and the
     * tune must be Serializable to go into the Bundle.
     */
    public static ZendaNixTuneFragment newInstance(String caller, RingBackToneDTO data, boolean autoSet) {
        ZendaNixTuneFragment fragment = new ZendaNixTuneFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", caller);
        args.putSerializable("key:data-item", data);
        args.putBoolean("key:auto-set", autoSet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_auto_profile_tune_plans_bs;
    }

    /**
     * The silent profile's own track is shown as a one-tune list without a request; any other
     * tune's list comes from a playlist search handled by ChartItemCallback.
     */
    @Override
    public void initView(View rootView) {
        // Runs before currentTune is set for profiles other than the meeting one, so the artist
        // line stays as it is until loadTunes runs.
        updateTuneName();
        Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();
        if (silent != null && selectedTune.getId().equals(silent.getTrackid())) {
            // the silent profile offers only the selected tune itself
            ChartItemDTO chartItemDTO = new ChartItemDTO();
            chartItemDTO.setRingBackToneDTOS(new ArrayList<RingBackToneDTO>() {{
                add(selectedTune);
            }});
            loadTunes(chartItemDTO);
        } else {
            BaselineApplication.instance.getConnector().fetchPlaylistSearch(selectedTune.getId(), new ChartItemCallback(this));


        }
    }

    public ZendaNixTuneFragment setListener(app.ui.Binder<BaseFragment, RingBackToneDTO> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Keeps the visibility hint for onMessageEvent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    /**
     * Delivered on the main thread; refreshes the lists only for an updated event, only while the
     * fragment is not visible, and only for the meeting profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MeetingUpdateEvent event) {
        if (event != null && event.updated && !visibleToUser) {
            Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
            String tag = profileTag;
            if (tag != null && tag.equalsIgnoreCase(meeting.getTag())) {
                if (upcomingAdapter != null) {
                    upcomingList.post(new Runnable() {
                        public void run() {
                            upcomingAdapter.notifyDataSetChanged();
                        }
                    });
                }
                if (currentAdapter != null) {
                    currentList.post(new Runnable() {
                        public void run() {
                            currentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Stops any preview when the fragment stops; a failed release of an idle player is swallowed
     * so super.onStop still runs.
     */
    @Override
    public void onStop() {
        if (getManager().isPlaying()) {
            getManager().release();
        } else {
            try {
                getManager().release();
            } catch (Exception ex) {
            }
        }
        super.onStop();
    }

    /**
     * true shows the meeting views and hides the plan area; false shows the plan area, the caller
     * view and the no-meetings text. setupMeetingLists may call it twice, and the later call wins.
     */
    public final void showMeetingLayout(boolean b) {
        if (b) {
            allCallerLabel.setVisibility(View.GONE);
            setForAllText.setVisibility(View.GONE);
            planLayout.setVisibility(View.GONE);
            todaysMeetingLayout.setVisibility(View.VISIBLE);
            meetingScroll.setVisibility(View.VISIBLE);
            meetingProgress.setVisibility(View.GONE);
            noMeetingsText.setVisibility(View.GONE);
            planLayout.setVisibility(View.GONE);

        } else {
            setForAllText.setVisibility(View.GONE);
            todaysMeetingLayout.setVisibility(View.GONE);
            meetingScroll.setVisibility(View.GONE);
            meetingProgress.setVisibility(View.GONE);
            planLayout.setVisibility(View.VISIBLE);
            allCallerView.setVisibility(View.VISIBLE);
            noMeetingsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds both meeting lists from the meeting store, restores the switch and attaches the
     * adapters.
     */
    public void setupMeetingLists() {
        meetingProgress.setVisibility(View.VISIBLE);
        MeetingCache meetingsCache = new MeetingCache(MeetingSdkInitializer.appContext);


        MeetingProfileUserState state = MeetingProfileUserState.getCurrentUserMeetingState(MeetingSdkInitializer.appContext);
        // Any state outside the five whole-day values is treated as no selection made.
        if (state != MeetingProfileUserState.ALL_MEETINGS_IN_DAY &&
                state != MeetingProfileUserState.ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY &&
                state != MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SET_FAILED &&
                state != MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SET_PROGRESS &&
                state != MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SYSTEM_DISABLED
                ) {
            state = MeetingProfileUserState.NO_SELECTION_MADE;
        }

        MeetingProfileUserState.getCurrentUserMeetingState(MeetingSdkInitializer.appContext);
        // The switch's shared state is taken from whether the whole-day reminder is set.
        MeetingCache.meetingToggleState = MeetingReminders.isAllMeetingsInDay(MeetingCache.context);
        new StringBuilder().append("Setting Meeting Profile setMeetingToggleState to -- ").append(MeetingCache.meetingToggleState).toString();
        boolean isCurrentlyRunningMeetings;
        // With meetings running, the current list holds the active ones and the upcoming list
        // holds today's meetings minus those; for example active B with today's A, B, C gives
        // current B and upcoming A, C.
        if (MeetingDao.getActiveMeetings(MeetingCache.context).size() > 0) {
            new StringBuilder().append("isCurrentlyRunningMeetings-- ").append(true).toString();
            isCurrentlyRunningMeetings = true;
        } else {
            isCurrentlyRunningMeetings = false;
        }

        if (isCurrentlyRunningMeetings) {
            meetingsCache.meetings = MeetingDao.getActiveMeetings(MeetingCache.context);
            meetingsCache.pendingMeetings = MeetingDao.getTodaysMeetings(MeetingCache.context);
            // Iterator.remove lets entries be dropped while the list is being walked.
            Iterator<MeetingsModel> iterator = meetingsCache.pendingMeetings.iterator();
            while (iterator.hasNext()) {
                MeetingsModel model = iterator.next();
                if (meetingsCache.meetings.contains(model)) {
                    iterator.remove();
                }
            }
        } else {
            boolean isTodayUpcomingMeetigsAreAvailable;
            // With nothing running, today's first meeting becomes current and the rest stay
            // upcoming: today's A, B, C gives current A and upcoming B, C. With no meetings today
            // both lists keep what the new cache holds, which the null checks below allow for.
            if (MeetingDao.getTodaysMeetings(MeetingCache.context).size() > 0) {
                new StringBuilder().append("isTodayUpcomingMeetigsAreAvailable-- ").append(true).toString();
                isTodayUpcomingMeetigsAreAvailable = true;
            } else {
                isTodayUpcomingMeetigsAreAvailable = false;
            }
            if (isTodayUpcomingMeetigsAreAvailable) {
                meetingsCache.pendingMeetings = MeetingDao.getTodaysMeetings(MeetingCache.context);
                meetingsCache.meetings = new ArrayList<>();
                meetingsCache.meetings.add(meetingsCache.pendingMeetings.get(0));
                meetingsCache.pendingMeetings.remove(0);
            }
        }

        if (meetingsCache.meetings != null) {
            new StringBuilder().append("current Meeting List Size -- ").append(meetingsCache.meetings.size()).toString();
            if (meetingsCache.meetings.size() > 0) {
                for (MeetingsModel meetingModel : meetingsCache.meetings) {
                    new StringBuilder().append("\n").append(meetingModel.getEventTitle()).toString();
                }
            }
        }

        if (meetingsCache.pendingMeetings != null) {
            new StringBuilder().append("upcoming Meeting List Size -- ").append(meetingsCache.pendingMeetings.size()).toString();
            if (meetingsCache.pendingMeetings.size() > 0) {
                for (MeetingsModel meetingModel : meetingsCache.pendingMeetings) {
                    new StringBuilder().append("\n").append(meetingModel.getEventTitle()).toString();
                }
            }
        }
        if (meetingsCache.pendingMeetings != null) {
            meetingsCache.pendingMeetings.size();
        }

        // The saved state is applied before the listener is attached. On the first build no
        // listener is set yet, so restoring the state does not start a purchase or removal; on
        // later builds the listener from the earlier build is still attached.
        meetingSwitch.setChecked(MeetingCache.meetingToggleState);
        meetingSwitch.setOnCheckedChangeListener(this.switchListener);
        ApiRequestHelper.parseRingBackTone(new AutoTuneRepository(getContext()).getProfile(profileTag));

        // Each RecyclerView needs its own LayoutManager, since one manager cannot be attached to
        // two lists.
        LinearLayoutManager meetingLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        currentList.setLayoutManager(meetingLayoutManager);
        currentList.setItemAnimator(new DefaultItemAnimator());

        // Adapters are recreated on every build and the fields replaced, so later refreshes act on
        // the newest lists.
        if (meetingsCache.meetings != null && meetingsCache.meetings.size() > 0) {
            showMeetingLayout(true);
            currentAdapter = new MeetingsAdapter(getActivity(), meetingsCache.meetings, adapterListener);

            currentList.setAdapter(currentAdapter);

        } else {
            showMeetingLayout(false);

        }

        LinearLayoutManager upcomingMeetingLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        upcomingList.setLayoutManager(upcomingMeetingLayoutManager);
        upcomingList.setItemAnimator(new DefaultItemAnimator());

        // Upcoming meetings also switch to the meeting layout, so the layout is shown even when
        // the current list is empty.
        if (meetingsCache.pendingMeetings != null && meetingsCache.pendingMeetings.size() > 0) {
            showMeetingLayout(true);
            upcomingAdapter = new MeetingsAdapter(getActivity(), meetingsCache.pendingMeetings, adapterListener);

            upcomingList.setAdapter(upcomingAdapter);
        }

    }

    /**
     * Does nothing unless autoset is true. Otherwise it shows progress, picks the pricing, loads
     * purchase utility data and, once that succeeds, sends the automatic and the normal purchase
     * requests with the duration text.
     */
    public final void purchaseTune(String duration, boolean autoset) {
        if (!autoset) {
            return;
        }
        if (!getActivity().isFinishing()) {
            this.showProgress(true);
        }
        final RingBackToneDTO tune = planLayout.getRingBackToneDTO();
        final PricingSubscriptionDTO subscriptionDto;
        final PricingIndividualDTO individualDto;
        // With no subscription plans the individual price is sent and the subscription stays null;
        // otherwise the selected subscription plan is sent instead.
        if (planLayout.getPlanCount() == 0) {
            subscriptionDto = null;
            individualDto = planLayout.getPricingIndividualDTO();
        } else {
            subscriptionDto = planLayout.getSelectedPlan().getPriceDTO();
            individualDto = null;
        }

        ResultCallback<AppUtilityDTO> resultCallback = new ComboPurchaseHandler(this, tune) {
            @Override
            public void onSuccess(AppUtilityDTO utility) {
                if (!isAdded()) {
                    return;
                }

                // The utility data is stored on the shared connector before either purchase call
                // is made.
                BaselineApplication.instance.getConnector().appUtility = utility;
                BaselineApplication.instance.getConnector().autoPurchaseProfileTune(tune, subscriptionDto, individualDto, null, duration, null);

                // Saved for the analytics events logged later by submitTuneSelection.
                networkType = utility.getNetworkType();
                BaselineApplication.instance.getConnector().purchaseProfileTune(tune, subscriptionDto, individualDto, null, duration, null, new PurchaseComboCallback2(this));
            }

            @Override
            public void onFailure(String status) {
                if (!isAdded()) {
                    return;
                }
                // On failure only the progress dialog is closed.
                showProgress(false);
            }
        };

        BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(callerSource, tune, subscriptionDto, individualDto, null, resultCallback);


    }

    /**
     * Restores the idle preview state: spinner hidden, play icon shown.
     */
    public void showPlayButton() {
        playProgress.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_play_accent_16dp);
    }

    /**
     * Creates meetingManager, binds every view, shows caller choice only where the connector
     * supports it, and starts in the loading state with the play icon and button label set.
     */
    @Override
    public void bindViews(View rootView) {
        this.meetingManager = new MeetingScheduler(getActivity());
        loadingLayout = rootView.findViewById(R.id.layout_data_loading_profile_tune);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.layout_data_content_profile_tune);
        this.voiceText = rootView.findViewById(R.id.tv_voice_profile_tune);
        this.profileNameText = rootView.findViewById(R.id.tv_profile_name_profile_tune);
        this.playLayout = rootView.findViewById(R.id.layout_play_profile_tune);
        this.playIcon = rootView.findViewById(R.id.iv_play_profile_tune);
        this.playProgress = rootView.findViewById(R.id.progress_play_profile_tune);
        this.allCallerView = (LabeledView) rootView.findViewById(R.id.lv_all_caller_play_profile_tune);
        this.planLayout = (PlanViewLayout) rootView.findViewById(R.id.layout_plan);
        this.setButton = (AppCompatTextView) rootView.findViewById(R.id.tv_set_bottom_sheet);
        this.meetingSwitch = (SwitchCompat) rootView.findViewById(R.id.todays_meeting_schedule);
        todaysMeetingLayout = (RelativeLayout) rootView.findViewById(R.id.todays_meeting);
        meetingListView = (LinearLayout) rootView.findViewById(R.id.meeting_listview);
        currentList = (RecyclerView) rootView.findViewById(R.id.currentMeetingRecylerView);
        meetingScroll = (NestedScrollView) rootView.findViewById(R.id.overall_meeting_list);
        upcomingList = (RecyclerView) rootView.findViewById(R.id.upcomingMeetingRecylerView);
        noMeetingsText = (RegularTextView) rootView.findViewById(R.id.no_meetings_txt);
        setForAllText = (RegularTextView) rootView.findViewById(R.id.set_for_all_txt);
        allCallerLabel = (LabeledView) rootView.findViewById(R.id.lv_all_caller_play_profile_tune);
        meetingProgress = (ContentLoadingProgressBar) rootView.findViewById(R.id.pb_meeting);
        callerChoiceLayout = (LinearLayout) rootView.findViewById(R.id.caller_choice_layout);
        playForAllInfo = (TextView) rootView.findViewById(R.id.play_for_all_callers_info);

        if (BaselineApplication.instance.getConnector().isCallerChoiceSupported()) {
            callerChoiceLayout.setVisibility(View.VISIBLE);
            playForAllInfo.setVisibility(View.GONE);
        } else {
            callerChoiceLayout.setVisibility(View.GONE);
            playForAllInfo.setVisibility(View.VISIBLE);
        }

        this.profileHelper = DurationFormatter.getInstance();

        this.loadingLayout.setVisibility(View.VISIBLE);
        this.contentLayout.setVisibility(View.GONE);

        this.playProgress.setVisibility(View.GONE);
        this.playIcon.setVisibility(View.VISIBLE);
        this.playIcon.setImageResource(R.drawable.ic_play_accent_16dp);
        // While enabled is false the set button starts disabled and is turned on only by
        // onPlanChecked or by an accepted individual plan.
        if (!enabled) {
            this.setButton.setEnabled(false);
        }

        this.planLayout.setPlanListener(this.planListener);
        this.setButton.setOnClickListener(this.clickListener);
        this.playLayout.setOnClickListener(this.clickListener);
        updateSetButtonText();

    }

    /**
     * Finds profileTag by matching the tune id against the config entries, checked in this order:
     * silent by chart or track id, then roaming, low battery and meeting by chart id; the first
     * match wins.
     */
    @Override
    public void initData() {
        this.prefs = new AutoTuneRepository(getAttachedContext());

        // selectedTune must already be set by initArguments.
        String id = this.selectedTune.getId();
        AutoTuneRepository prefsRepository = new AutoTuneRepository(getAttachedContext());
        Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();

        // For example a tune whose id equals the silent entry's track id gets the silent tag even
        // if it matches nothing else.
        if (silent != null && (id.equals(silent.getChartid()) || id.equals(silent.getTrackid()))) {
            profileTag = silent.getTag();
            enabled = prefsRepository.isEnabled(profileTag);

        } else {

            Roaming roaming = AppConfigDataManipulator.getZendaNixAppConfig().getRoaming();
            if (roaming != null && id.equals(roaming.getChartid())) {
                profileTag = roaming.getTag();
                enabled = prefsRepository.isEnabled(roaming.getTag());
            } else {
                LowBattery lowBattery = AppConfigDataManipulator.getZendaNixAppConfig().getLowBattery();

                if (lowBattery != null && id.equals(lowBattery.getChartid())) {
                    profileTag = lowBattery.getTag();
                    enabled = prefsRepository.isEnabled(lowBattery.getTag());

                } else {
                    Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();

                    if (meeting != null && id.equals(meeting.getChartid())) {
                        profileTag = meeting.getTag();
                        enabled = prefsRepository.isEnabled(meeting.getTag());
                        // Only the meeting profile restores its previously stored tune here; for
                        // the others currentTune is set in loadTunes.
                        currentTune = ApiRequestHelper.parseRingBackTone(prefsRepository.getProfile(profileTag));
                    }
                }
            }


        }
    }

    /**
     * Missing keys give a null caller, a null tune and false auto-set; a null Bundle leaves all
     * three fields untouched.
     */
    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            this.callerSource = arguments.getString("key:intent-caller-source", null);
            this.selectedTune = (RingBackToneDTO) arguments.getSerializable("key:data-item");
            this.autoSet = arguments.getBoolean("key:auto-set", false);
        }
    }

    /**
     * The simple class name is used as the page tag.
     */
    @Override
    public String createPageTag() {
        return ZendaNixTuneFragment.class.getSimpleName();
    }



    /**
     * Handles the consent screen's result. Request code 0 with an OK result either logs a consent
     * failure or verifies the returned URL; a cancelled or empty result for code 0 is logged as
     * cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    break;
                case 0:
                    // An error marker equal to cg_error ends the flow: logged as a failure and the
                    // progress dialog is closed.
                    if (data.hasExtra("cg_error") &&
                            "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
                        submitTuneSelection("online", "cg failure");
                        showProgress(false);
                        return;
                    }
                    String rurl = data.getStringExtra("cg_rurl");
                    ResultCallback callback = new ResultCallback<RUrlResponseDto>() {
                        @Override
                        public void onSuccess(RUrlResponseDto successInfo) {
                            if (!isAdded()) {
                                return;
                            }
                            String result = "no";
                            String message = successInfo.getMessage();
                            // Only a message of success, in any letter case, logs yes; any other
                            // message logs no.
                            if ("success".equalsIgnoreCase(message)) {
                                result = "yes";
                            }
                            submitTuneSelection("online", result);
                            showProgress(false);
                            if (listener != null) {
                                listener.refresh(ZendaNixTuneFragment.this, currentTune);
                            }

                        }

                        @Override
                        public void onFailure(String errorCode) {
                            if (!isAdded()) {
                                return;
                            }
                            showProgress(false);
                            // A failed check shows the error code in a snackbar and rebinds the
                            // listener with the current tune.
                            showSecondSnackBar(AppSnackBar.Type.FAILURE, errorCode);

                            if (listener != null) {
                                listener.bind(ZendaNixTuneFragment.this, currentTune);
                            }

                        }
                    };
                    BaselineApplication.instance.getConnector().fetchConsentUrl(callback, rurl, null);
                    break;

            }
            // Every OK result with data returns here, so codes other than 0 leave the progress
            // dialog as it is and skip the cancel log below.
            return;
        }
        if (requestCode == 0) {
            submitTuneSelection("online", "cancel");
        }

        showProgress(false);

    }

    /**
     * Called back once the profile tag is resolved for an enabled meeting profile; in this
     * fragment it is called only with false and true.
     */
    public interface AutoSetListener {
        void onTagFound(boolean autoSet, boolean enabled);
    }

}
