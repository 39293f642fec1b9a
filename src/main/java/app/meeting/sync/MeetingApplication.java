/*
 * Application class that, on create, fetches the default EventBus, gives itself to AlarmScheduler
 * as its context and subscribes to MeetingEvent. Update and hit events go to the static listener.
 * Alarm, delete alarm and notification events schedule or cancel a reminder alarm that
 * MeetingReminders builds for the event's meeting. Handling any of these events unregisters the
 * instance, so it reacts at most once per registration.
 */
package app.meeting.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import app.meeting.model.MeetingEvent;
import app.meeting.reminder.AlarmScheduler;
import app.meeting.reminder.MeetingReminders;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import org.greenrobot.eventbus.Subscribe;

public class MeetingApplication extends Application {

  public static SyncCallback listener;
  public static SyncCallback callback;
  public static org.greenrobot.eventbus.EventBus eventBus;

  public static SyncCallback getListener() {
    return listener;
  }

  @Override public void onCreate() {
    super.onCreate();
    eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    AlarmScheduler.context = this;
    if (!eventBus.isRegistered(this)) {
      eventBus.register(this);
    }
  }

  /**
   * Types match case-insensitively; update and hit do nothing while listener is null, and any
   * other type is ignored.
   */
  @Subscribe public void onEvent(final MeetingEvent event) {
    if (listener != null) {
      if (event.type.equalsIgnoreCase("update")) {
        listener.onUpdate();
        if (eventBus.isRegistered(this)) {
          eventBus.unregister(this);
        }
      } else if (event.type.equalsIgnoreCase("hit")) {
        listener.onHit();
        if (eventBus.isRegistered(this)) {
          eventBus.unregister(this);
        }
      }
    }
    // This chain is checked after the listener chain and runs even when no listener is set.
    if (event.type.equalsIgnoreCase("alarm")) {
      scheduleAlarm(event.time, event.meeting);
      if (eventBus.isRegistered(this)) {
        eventBus.unregister(this);
      }
    } else if (event.type.equalsIgnoreCase("delete alarm")) {
      cancelAlarm(event.meeting);
      if (eventBus.isRegistered(this)) {
        eventBus.unregister(this);
      }
    } else if (event.type.equalsIgnoreCase("notification")) {
      // A notification event cancels the meeting's reminder exactly as delete alarm does.
      cancelAlarm(event.meeting);
      if (eventBus.isRegistered(this)) {
        eventBus.unregister(this);
      }
    }
  }

  public void scheduleAlarm(long startTimeInMillis, MeetingsModel meeting) {
    PendingIntent pendingIntent = MeetingReminders.buildReminderIntent(this, meeting);
    AlarmScheduler.scheduleAlarm(this, pendingIntent, startTimeInMillis);
  }

  /**
   * Cancelling rebuilds the meeting's reminder PendingIntent; AlarmManager cancels any alarm whose
   * intent matches it.
   */
  public void cancelAlarm(MeetingsModel meeting) {
    PendingIntent pendingIntent = MeetingReminders.buildReminderIntent(this, meeting);
    AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmMgr.cancel(pendingIntent);
  }
}
