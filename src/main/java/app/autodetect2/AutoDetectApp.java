/*
 * An Application subclass that registers itself on the default greenrobot EventBus and turns each
 * ProfileEvent into the matching send call on the static listener. Events that arrive while
 * listener is null are dropped.
 */
package app.autodetect2;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AutoDetectApp extends Application {
    public static ProfileListener listener;
    public static EventBus profileBus;

    public AutoDetectApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        profileBus = EventBus.getDefault();
        // EventBus throws if an already registered subscriber registers again, so unregistering
        // first makes repeated onCreate calls leave exactly one subscription.
        if(profileBus.isRegistered(this)) {
            profileBus.unregister(this);
        }

        profileBus.register(this);
    }

    @Subscribe
    public void onEvent(ProfileEvent profileEvent) {
        profileEvent.profile.value();
        if(listener != null) {
            // The switch has no default, so a profile that matches none of these cases makes no
            // call.
            switch(profileEvent.profile) {
                case GENERAL:
                    listener.sendGeneralProfile();
                    break;
                case LOWBATTERY:
                    listener.sendLowBatteryProfile();
                    break;
                case LOW_BATTERY_OKAY:
                    listener.sendLowBatteryOkayProfile();
                    break;
                case ROAMING_OUT:
                    listener.sendRoamingOutProfile();
                    break;
                case ROAMING:
                    listener.sendRoamingProfile();
                    break;
                case SILENT:
                    listener.sendSilentProfile();
            }
        }

    }
}
