/*
 * Decides on each broadcast whether the device is roaming and sends the roaming or roaming-out
 * profile. It keeps no saved state, so repeated broadcasts resend the same profile.
 */
package com.vallevel.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.autodetect2.ProfileBroadcaster;

public class RoamingReceiver extends BroadcastReceiver
{
  public Context context;
  public static ProfileBroadcaster detector;
  
  /**
   * A stateless form of the job service's check: the roaming flag of a connected active network
   * wins, and only without one does the telephony flag decide.
   */
  public boolean isRoaming(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
    boolean isRoaming = false;
    if (cm != null)
    {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      if ((activeNetwork != null) && (activeNetwork.isConnected()))
      {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && (info.isRoaming())) {
          isRoaming = info.isRoaming();
        }
      }
      else
      {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        if ((telephonyManager != null) && (telephonyManager.isNetworkRoaming())) {
          isRoaming = true;
        }
      }
    }
    return isRoaming;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    // One broadcaster is shared by all instances of this receiver.
    if (detector == null) {
      detector = new ProfileBroadcaster(this.context);
    }
    if (isRoaming(context)) {
      detector.sendRoamingProfile();
    } else {
      detector.sendRoamingOutProfile();
    }
  }
}
