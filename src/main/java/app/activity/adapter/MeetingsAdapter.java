/*
 * Lists meetings in a RecyclerView, each with a switch whose state is written to the is_scheduled
 * column of the MEETINGS_PROFILE SQLite table before anything else happens. When the switch is
 * turned off for a meeting that is running now and is set (isSet == 1), the meeting is saved
 * through MeetingScheduler. Then, if the current time falls inside the window of all saved
 * meetings, the fragment's purchaseTune is called with the remaining duration; otherwise its
 * meeting lists are refreshed. Turning the switch on for a running meeting hands it to
 * MeetingReminders.handleMeeting. Binding enables the switch only once MeetingCache is initialized
 * and the meeting is not already set.
 */
package app.activity.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.autodetect.repo.AutoTuneRepository;
import app.zendanix.tuneplans.ZendaNixTuneFragment;
import app.meeting.reminder.MeetingReminders;
import app.meeting.db.MeetingDao;
import app.meeting.db.MeetingDbHelper;
import app.meeting.model.MeetingCache;
import app.meeting.sync.MeetingScheduler;
import app.meeting.sync.MeetingSdkInitializer;

import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance shares it; this class sets it to true only on the
     * list-refresh path and never resets it.
     */
    public static boolean reminderSet = false;
    public MeetingScheduler meetingScheduler;
    public MeetingActionListener actionListener;
    public Context context;

    public List<MeetingsModel> meetings;

    public MeetingsAdapter(Context context, List<MeetingsModel> meetings, MeetingActionListener actionListener) {

        this.context = context;
        this.actionListener = actionListener;
        this.meetings = meetings;
        // The scheduler uses the context given here, while onScheduleToggled reaches the database
        // through MeetingSdkInitializer.appContext instead.
        this.meetingScheduler = new MeetingScheduler(this.context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only view type 100 has a layout; a model reporting any other view type makes this method
        // return null.
        switch (viewType) {
            case 100:
                View meetingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_item_layout, parent, false);
                return new MeetingViewHolder(meetingItem);
        }
        return null;
    }

    /**
     * isChecked is the switch's new state as 1 or 0, and start and end times are epoch
     * milliseconds held as strings; a non-numeric string throws NumberFormatException before any
     * branch runs.
     */
    public final void scheduleReminderIfActive(MeetingsModel model, int isChecked) {

        long currentTimeMilli = Calendar.getInstance().getTimeInMillis();
        long startTimeLong = Long.valueOf(model.getStartTime());
        long endTimeLong = Long.valueOf(model.getEndTime());
        boolean isActive = model.isSet() == 1;

        // A meeting counts as running only strictly between start and end: with start 1000, end
        // 5000 and isSet 1, now 3000 gives true, while now 5000 or 6000 gives false.
        boolean reminderShouldBeSet = startTimeLong < currentTimeMilli && endTimeLong > currentTimeMilli && isActive;

        // When unchecked, nothing happens unless the meeting is both running and set.
        if (isChecked == 0) {
            if (reminderShouldBeSet) {
                List<MeetingsModel> checkedModelList = new ArrayList<>();
                checkedModelList.add(model);

                // Only this model is saved, but the meetings read back afterwards are the full
                // saved list, so the window below covers every saved meeting.
                meetingScheduler.saveMeetings(checkedModelList);
                List<MeetingsModel> meetings = meetingScheduler.getMeetings();
                long endTime = MeetingReminders.maxEndTime(meetings);
                long startTime = 0;

                // This finds the earliest start among the saved meetings; with a null or empty
                // list startTime stays 0.
                if (meetings != null && meetings.size() > 0) {
                    startTime = meetings.get(0).getStartTimeLong();
                    for (int i = 1; i < meetings.size(); i++) {
                        long stTime = meetings.get(i).getStartTimeLong();
                        if (stTime < startTime) {
                            startTime = stTime;
                        }
                    }
                }

                long currentTime = Calendar.getInstance().getTimeInMillis();
                boolean isWithinMeetingTime = false;

                // The window is inclusive at both ends and runs from the earliest saved start to
                // the latest saved end returned by maxEndTime.
                if (currentTime >= startTime && currentTime <= endTime) {
                    isWithinMeetingTime = true;
                }

                // This measures from the time captured at method entry, not from currentTime; with
                // a latest end of 5000 and an entry time of 3000, 2000 is passed to
                // formatDuration.
                long timeInterval = MeetingReminders.maxEndTime(meetings) - currentTimeMilli;

                // The casts below require actionListener to be an
                // ZendaNixTuneFragment.MeetingActionCallback. Any other implementation throws
                // ClassCastException.
                if (isWithinMeetingTime) {
                    // Change Tone Logic
                    String duration = ((ZendaNixTuneFragment.MeetingActionCallback) actionListener).fragment.profileHelper.formatDuration((timeInterval));
                    ((ZendaNixTuneFragment.MeetingActionCallback) actionListener).fragment.meetingManager.saveLastSetTime();
                    AppConfigDataManipulator.getZendaNixAppConfig().getMeeting().getTrackid();
                    ((ZendaNixTuneFragment.MeetingActionCallback) actionListener).fragment.purchaseTune(
                            duration,
                            true
                    );
                } else {
                    // Update Screen (set reminder)
                    ((ZendaNixTuneFragment.MeetingActionCallback) actionListener).fragment.setupMeetingLists();
                    reminderSet = true;
                }
            }
        } else {
            // Checked
            if (startTimeLong < currentTimeMilli && endTimeLong > currentTimeMilli) {
                // The checked branch needs only the meeting to be running; unlike the unchecked
                // branch, it does not consult isSet.
                MeetingReminders.handleMeeting(context, model);
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each model supplies its own view type, which must be 100 for onCreateViewHolder to
        // return a holder.
        return meetings.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 100:
                final MeetingViewHolder meetingViewHolder = (MeetingViewHolder) holder;
                MeetingsModel meetingsModel = meetings.get(position);
                meetingViewHolder.titleView.setText(meetingsModel.getEventTitle());
                meetingViewHolder.subtitleView.setText("(" + meetingsModel.getFormattedStartTime() + " - " + meetingsModel.getFormattedEndTime() + ")");
                // The switch can be tapped only after MeetingCache is initialized and only for
                // meetings whose isSet is not 1.
                if(MeetingCache.initialized && meetingsModel.isSet() != 1){
                    meetingViewHolder.scheduleSwitch.setEnabled(true);
                }else {
                    meetingViewHolder.scheduleSwitch.setEnabled(false);
                }
                // A new AutoTuneRepository is built on every bind to read the meeting profile's
                // reference id.
                String referenceID = new AutoTuneRepository(context).getReferenceId(AutoDetectConstants$PROFILE_TUNES.MEETING.value());
                // The yellow border needs both a set meeting and a non-empty reference id; a null
                // or empty id falls back to the plain border.
                if (meetingsModel.isSet() == 1 &&  (referenceID != null && !referenceID.isEmpty())) {
                    meetingViewHolder.layoutView.setBackgroundResource(R.drawable.meeting_layout_border_yellow);
                } else {
                    meetingViewHolder.layoutView.setBackgroundResource(R.drawable.meeting_layout_border);
                }
                // The checked state mirrors the model's is_scheduled value, so a recycled row
                // shows its current meeting rather than the previous one.
                if (meetingsModel.isScheduled() == 1) {
                    meetingViewHolder.scheduleSwitch.setChecked(true);
                } else {
                    meetingViewHolder.scheduleSwitch.setChecked(false);
                }

                // A click listener, unlike a checked-change listener, is not fired by the
                // setChecked calls above; by the time it runs the switch has already toggled, so
                // onScheduleToggled reads the new state.
                meetingViewHolder.scheduleSwitch.setOnClickListener(v -> {
                    meetingViewHolder.onScheduleToggled(meetingsModel, v);
                });
                break;
        }
    }

    public interface MeetingActionListener {
    }

    public class MeetingViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout layoutView;
        public SwitchCompat scheduleSwitch;

        public MeetingViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.title_meeting);
            subtitleView = itemView.findViewById(R.id.subTitleMeeting);
            layoutView = itemView.findViewById(R.id.meeting_layout);
            scheduleSwitch = itemView.findViewById(R.id.checkbox_meeting_schedule);
        }

        /**
         * The order is: write the table, update the model, redraw, then act on the meeting, so the
         * row already shows the new state when scheduleReminderIfActive runs.
         */
        public void onScheduleToggled(final MeetingsModel model, View clickedView) {

            int isChecked = ((SwitchCompat) clickedView).isChecked() ? 1 : 0;
            String instanceID = model.getIntanceId();

            Context context = MeetingSdkInitializer.appContext;
            // The shared helper on MeetingDao is created on first use from the application context
            // and reused afterwards.
            if(MeetingDao.dbHelper == null)
                MeetingDao.dbHelper = MeetingDbHelper.getInstance(context);

            SQLiteDatabase db = MeetingDao.dbHelper.getWritableDatabase();

            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("is_scheduled", isChecked);

            // Every row with this instance id is updated; if no row matches, the table is left
            // unchanged and no error is raised.
            db.update("MEETINGS_PROFILE", cv, "instance_id = ?", new String[]{instanceID});

            // Marking the transaction successful before endTransaction is what commits the update.
            db.setTransactionSuccessful();
            db.endTransaction();

            // The in-memory model is updated to match the table so that the rebind triggered by
            // notifyDataSetChanged shows the same state.
            model.setIsScheduled(isChecked);
            notifyDataSetChanged();
            scheduleReminderIfActive(model, isChecked);
        }

    }

}
