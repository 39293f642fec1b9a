/*
 * Maps a battery broadcast to a low-battery or battery-okay profile. BATTERY_LOW and BATTERY_OKAY
 * actions map directly. Any other action, such as the BATTERY_CHANGED broadcasts the job service
 * registers this receiver for, is judged by its level extra.
 */
package com.vallevel.autoprofiledetection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.autodetect2.ProfileBroadcaster;
import app.autodetect.model2.NameHolder;
import app.util.StringStore;

public class LowBatteryReceiver extends BroadcastReceiver
{
  public NameHolder logger = new NameHolder(LowBatteryReceiver.class.getSimpleName());
  public Context context;
  public static ProfileBroadcaster detector;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    AlarmManager alarmManager = (AlarmManager)this.context.getSystemService("alarm");
    
    Intent serviceIntent = new Intent(this.context, LowBatteryReceiver.class);
    PendingIntent pintent = PendingIntent.getBroadcast(this.context, 0, serviceIntent, 268435456);
    // The shared broadcaster is created before the input checks, so even an ignored broadcast
    // creates it.
    if (detector == null) {
      detector = new ProfileBroadcaster(this.context);
    }
    if (intent == null)
    {
      String str = this.logger.name;
      return;
    }
    if (context == null)
    {
      String str = this.logger.name;
      return;
    }
    if (intent.getAction() == null)
    {
      String str = this.logger.name;
      return;
    }
    if (intent.getAction().equals("android.intent.action.BATTERY_LOW"))
    {
      detector.sendLowBatteryProfile();
    }
    else if (intent.getAction().equals("android.intent.action.BATTERY_OKAY"))
    {
      detector.sendLowBatteryOkayProfile();
    }
    else
    {
      // A level of 15 or more counts as okay: 14 sends the low profile and 15 the okay one. A
      // missing extra reads as -1, which counts as low. Every such broadcast sends a profile,
      // whether or not the level changed.
      int level = intent.getIntExtra("level", -1);
      StringStore.logInt("LEVEL", level);
      if (level < 15) {
        detector.sendLowBatteryProfile();
      } else {
        detector.sendLowBatteryOkayProfile();
      }
    }
  }
}
