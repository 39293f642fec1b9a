/*
 * Runs one detection pass per job. It reads the sticky battery broadcast, compares the ringer mode
 * and the roaming state with values saved in preferences, and registers a battery receiver while
 * low-battery detection is on. Each comparison sends a profile through the shared
 * ProfileBroadcaster only when the state has changed since the saved value. The static enable
 * flags gate each check and are only read in this class. When the stored auto-detect switch is on,
 * the pass ends by calling the scheduler.
 */
package com.vallevel.autoprofiledetection;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.autodetect2.AutoDetectScheduler;
import app.autodetect2.ProfileBroadcaster;
import app.autodetect.model2.NameHolder;
import app.autodetect.prefs.PrefsStore;
import app.util.StringStore;

@TargetApi(26)
public class AutoDetectJobService extends JobService
{
  public NameHolder logger = new NameHolder(AutoDetectJobService.class.getSimpleName());
  /**
   * Static, so it is shared by every instance of this service in the process and stops a second
   * receiver from being registered.
   */
  public static boolean lowBatteryRegistered;
  public static boolean silentEnabled;
  public static boolean lowBatteryEnabled;
  public static boolean roamingEnabled;
  /**
   * Created lazily in onStartJob and shared by all instances; checkRoaming needs it set before it
   * runs.
   */
  public static ProfileBroadcaster detector;
  public LowBatteryReceiver lowBatteryReceiver;
  
  /**
   * Edge-triggered: it sends the roaming profile only when the saved state goes from false to
   * true, and the roaming-out profile only when it goes from true to false, saving the new state
   * each time. It returns true only on the call that detects entry into roaming: with the saved
   * value true and the network still roaming, it sends nothing and returns false.
   */
  public boolean checkRoaming()
  {
    ConnectivityManager cm = (ConnectivityManager)getSystemService("connectivity");
    boolean isRoaming = false;
    if (cm != null)
    {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      boolean previousRoamingState = PrefsStore.getInstance(this).getBoolean("previous_roaming_auto_state", false);
      if ((activeNetwork != null) && (activeNetwork.isConnected()))
      {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && (info.isRoaming()) && (!previousRoamingState))
        {
          isRoaming = info.isRoaming();
          PrefsStore.getInstance(this).putBoolean("previous_roaming_auto_state", true);
          detector.sendRoamingProfile();
        }
        else if ((info != null) && (!info.isRoaming()) && (previousRoamingState))
        {
          PrefsStore.getInstance(this).putBoolean("previous_roaming_auto_state", false);
          detector.sendRoamingOutProfile();
        }
      }
      else
      {
        // With no connected active network, the telephony roaming flag decides instead.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        if ((telephonyManager != null) && (telephonyManager.isNetworkRoaming()) && (!previousRoamingState))
        {
          PrefsStore.getInstance(this).putBoolean("previous_roaming_auto_state", true);
          detector.sendRoamingProfile();
          isRoaming = true;
        }
        else if ((!telephonyManager.isNetworkRoaming()) && (previousRoamingState))
        {
          PrefsStore.getInstance(this).putBoolean("previous_roaming_auto_state", false);
          detector.sendRoamingOutProfile();
        }
      }
    }
    return isRoaming;
  }
  
  @Override
  public boolean onStartJob(JobParameters params)
  {
    AudioManager audio = (AudioManager)getSystemService("audio");
    
    Intent batteryIntent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    int rawlevel = batteryIntent.getIntExtra("level", 0);
    StringStore.startBuilder("Battery-").append(rawlevel).append("%").toString();
    if (detector == null) {
      detector = new ProfileBroadcaster(this);
    }
    if (silentEnabled)
    {
      AudioManager audioManager = (AudioManager)getSystemService("audio");
      PrefsStore.getInstance(this).getBoolean("previous_silent_auto_state", false);
      // The previous mode is read before the current one is saved, so the comparison is with the
      // last run. A value of -1 means nothing was saved yet, and that first run only records the
      // mode.
      int previousRingerMode = PrefsStore.getInstance(this).getInt("previousRingingMode", -1);
      PrefsStore.getInstance(this).putInt("previousRingingMode", audioManager.getRingerMode());
      // Modes 0 and 1 are silent and vibrate, and a change between them also counts: saved 0 and
      // now 1 sends the silent profile again.
      if (((audioManager.getRingerMode() == 0) || (audioManager.getRingerMode() == 1)) && (previousRingerMode != -1) && (previousRingerMode != audioManager.getRingerMode()))
      {
        String str = this.logger.name;
        PrefsStore.getInstance(this).putBoolean("previous_silent_auto_state", true);
        detector.sendSilentProfile();
      }
      else if ((audioManager.getRingerMode() == 2) && (previousRingerMode != -1) && (previousRingerMode != audioManager.getRingerMode()))
      {
        String str = this.logger.name;
        
        PrefsStore.getInstance(this).putBoolean("previous_silent_auto_state", false);
        detector.sendGeneralProfile();
      }
    }
    if (lowBatteryEnabled) {
      try
      {
        // The guard is static, so registration happens at most once per process, and a receiver
        // instance is created only when it is registered.
        if (!lowBatteryRegistered)
        {
          this.lowBatteryReceiver = new LowBatteryReceiver();
          IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
          registerReceiver(this.lowBatteryReceiver, filter);
          lowBatteryRegistered = true;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    } else if (this.lowBatteryReceiver != null) {
      releaseLowBatteryReceiver();
    }
    if (roamingEnabled) {
      checkRoaming();
    }
    if (PrefsStore.getInstance(this).getBoolean("is_auto_detect_enabled", false))
    {
      new AutoDetectScheduler(this);
      AutoDetectScheduler.scheduleDetectionJob();
    }
    // Returning false tells the scheduler the work finished within this call.
    return false;
  }
  
  @Override
  public boolean onStopJob(JobParameters params)
  {
    releaseLowBatteryReceiver();
    // Returning true asks the scheduler to reschedule the stopped job.
    return true;
  }
  
  @Override
  public void onDestroy()
  {
    releaseLowBatteryReceiver();
    super.onDestroy();
  }
  
  /**
   * Does nothing when no receiver is held. Otherwise it unregisters the receiver and clears the
   * static flag, so a later run can register again.
   */
  private void releaseLowBatteryReceiver()
  {
    if (this.lowBatteryReceiver != null) {
      unregisterReceiver(this.lowBatteryReceiver);
      this.lowBatteryReceiver = null;
      lowBatteryRegistered = false;
    }
  }
}
