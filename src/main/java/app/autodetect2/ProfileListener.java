package app.autodetect2;

/**
 * One callback per detected profile. ProfileBroadcaster sends them on; the app's listener, set in
 * AutoDetectApp.listener, acts on them.
 */
public abstract class ProfileListener {

    public abstract void sendGeneralProfile();

    public abstract void sendLowBatteryProfile();

    public abstract void sendLowBatteryOkayProfile();

    public abstract void sendRoamingOutProfile();

    public abstract void sendRoamingProfile();

    public abstract void sendSilentProfile();
}
