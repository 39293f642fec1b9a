/*
 * On each broadcast it compares the ringer mode with the previousRingingMode preference, the same
 * key the job service uses, and then saves the current mode. It sends the silent profile on a
 * change into mode 0 or 1, and the general profile on a change into mode 2.
 */
package com.vallevel.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import app.autodetect2.ProfileBroadcaster;
import app.autodetect.model2.NameHolder;
import app.autodetect.prefs.PrefsStore;

public class SilentProfileReceiver
  extends BroadcastReceiver
{
  public NameHolder logger;
  public Context context;
  public static ProfileBroadcaster detector;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    this.logger = new NameHolder(SilentProfileReceiver.class.getSimpleName());
    if (detector == null) {
      detector = new ProfileBroadcaster(this.context);
    }
    String str1 = this.logger.name;
    
    AudioManager audioManager = (AudioManager)context.getSystemService("audio");
    
    // Read before the write below, so the comparison is with the saved value. An absent key gives
    // -1, which differs from modes 0, 1 and 2, so the first broadcast sends a profile.
    int previousIntRingingMode = PrefsStore.getInstance(context).preferences.getInt("previousRingingMode", -1);
    PrefsStore prefsStore = PrefsStore.getInstance(context);
    int ringerMode = audioManager.getRingerMode();
    SharedPreferences.Editor editor = prefsStore.preferences.edit();
    editor.putInt("previousRingingMode", ringerMode);
    editor.apply();
    String str2 = "previousRingerMode :" + previousIntRingingMode;
    if (((audioManager.getRingerMode() == 0) || (audioManager.getRingerMode() == 1)) && (previousIntRingingMode != audioManager.getRingerMode()))
    {
      String str3 = this.logger.name;
      detector.sendSilentProfile();
    }
    else if ((audioManager.getRingerMode() == 2) && (previousIntRingingMode != audioManager.getRingerMode()))
    {
      detector.sendGeneralProfile();
      String str3 = this.logger.name;
    }
  }
}
