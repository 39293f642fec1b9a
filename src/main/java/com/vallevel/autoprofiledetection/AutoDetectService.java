/*
 * Turns the three manifest receivers on and off according to a PROFILE_TUNES value passed as the
 * "auto_tag" extra. A start enables the receiver that matches the tag, and destruction disables it
 * again. SILENT, LOWBATTERY and ROAMING each map to one receiver, and the other four tunes map to
 * none. A start with no tag and "enable_all" set enables all three receivers at once.
 */
package com.vallevel.autoprofiledetection;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import app.autodetect.model2.NameHolder;
import app.util.StringStore;

public class AutoDetectService
  extends Service
{
  public static final NameHolder logger = new NameHolder(AutoDetectService.class.getSimpleName());
  /**
   * The tag from the latest start; onDestroy uses it to choose the receiver to disable.
   */
  public AutoDetectConstants$PROFILE_TUNES profileTune;
  public boolean enableAll = false;
  
  @Override
  public void onCreate()
  {
    String str = logger.name;
    StringStore.startBuilder("Service created ").append(this.profileTune).toString();
  }
  
  @Override
  public void onDestroy()
  {
    String str = logger.name;
    StringStore.startBuilder("Service destroyed ").append(this.profileTune).toString();
    if (this.profileTune != null)
    {
      ComponentName componentName = null;
      // Same mapping as in onStartCommand; the two switches must stay in step so the receiver that
      // was enabled is the one disabled.
      switch (this.profileTune)
      {
      case GENERAL: 
      case MEETING: 
      case LOW_BATTERY_OKAY: 
      case ROAMING_OUT: 
        break;
      case SILENT: 
        componentName = new ComponentName(this, SilentProfileReceiver.class);
        break;
      case LOWBATTERY: 
        componentName = new ComponentName(this, LowBatteryReceiver.class);
        break;
      case ROAMING: 
        componentName = new ComponentName(this, RoamingReceiver.class);
      }
      if (componentName != null) {
        // State 2 disables the component; flag 1 keeps the app process from being killed by the
        // change.
        getPackageManager().setComponentEnabledSetting(componentName, 2, 1);
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // With a null intent, which a sticky restart can deliver, both fields keep their current
    // values.
    if (intent != null)
    {
      this.profileTune = ((AutoDetectConstants$PROFILE_TUNES)intent.getSerializableExtra("auto_tag"));
      this.enableAll = intent.getBooleanExtra("enable_all", false);
    }
    String str = logger.name;
    StringStore.startBuilder("Auto Service started ").append(this.profileTune).toString();
    if (this.profileTune != null)
    {
      ComponentName componentName = null;
      switch (this.profileTune)
      {
      case GENERAL: 
      case MEETING: 
      case LOW_BATTERY_OKAY: 
      case ROAMING_OUT: 
        break;
      case SILENT: 
        componentName = new ComponentName(this, SilentProfileReceiver.class);
        break;
      case LOWBATTERY: 
        componentName = new ComponentName(this, LowBatteryReceiver.class);
        break;
      case ROAMING: 
        componentName = new ComponentName(this, RoamingReceiver.class);
      }
      if (componentName != null) {
        // State 1 enables the receiver, again without killing the app.
        getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
      }
    }
    // Enable-all applies only when no tag came with the intent; a tagged start ignores it.
    if ((this.profileTune == null) && (this.enableAll))
    {
      ComponentName lowBatteryRec = new ComponentName(this, LowBatteryReceiver.class);
      ComponentName silentRec = new ComponentName(this, SilentProfileReceiver.class);
      ComponentName roamingRec = new ComponentName(this, RoamingReceiver.class);
      getPackageManager().setComponentEnabledSetting(lowBatteryRec, 1, 1);
      getPackageManager().setComponentEnabledSetting(silentRec, 1, 1);
      getPackageManager().setComponentEnabledSetting(roamingRec, 1, 1);
    }
    // 1 is START_STICKY, so the system recreates the service after killing it.
    return 1;
  }
  
  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    String str = logger.name;
    StringStore.startBuilder("Auto Service task removed ").append(this.profileTune).toString();
    super.onTaskRemoved(rootIntent);
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
}
