/*
 * Six detection states, paired as silent or ringing, low or normal battery, and roaming or normal
 * network.
 */
package com.vallevel.autoprofiledetection;

public enum AutoDetectConstants$AUTO_DETECT_STATES
{
  ON_SILENT_MODE,  ON_NORMAL_RINGING_MODE,  ON_LOW_BATTERY,  ON_NORMAL_BATTERY,  ON_ROAMING_NETWORK,  ON_NORMAL_NETWORK;
  
  private AutoDetectConstants$AUTO_DETECT_STATES() {}
}
