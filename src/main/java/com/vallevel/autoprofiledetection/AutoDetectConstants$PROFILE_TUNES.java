/*
 * Profile tunes, each holding a lowercase string key; AutoDetectService reads one from an intent
 * extra to choose a receiver.
 */
package com.vallevel.autoprofiledetection;

public enum AutoDetectConstants$PROFILE_TUNES
{
  SILENT("silent"),  LOWBATTERY("lowbattery"),  LOW_BATTERY_OKAY("low_battery_okay"),  ROAMING("roaming"),  ROAMING_OUT("roaming_out"),  GENERAL("general"),  MEETING("meeting");
  public String value;
  
  private AutoDetectConstants$PROFILE_TUNES(String value)
  {
    this.value = value;
  }
  
  public String value()
  {
    return this.value;
  }
}
