/*
 * A ProfileListener that delivers each profile change in one of two ways. When
 * AutoDetectApp.listener is set, it posts a ProfileEvent on the shared bus, and
 * AutoDetectApp.onEvent routes it to that listener. Otherwise it sends an explicit broadcast to
 * the component whose package and class names were saved in preferences. All six send methods
 * follow the same pattern and differ only in the profile constant.
 */
package app.autodetect2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.autodetect.prefs.PrefsStore;

import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;

import org.greenrobot.eventbus.EventBus;

public class ProfileBroadcaster extends ProfileListener {
    public Context context;
    public EventBus eventBus;
    public String packageName;
    public String className;

    public ProfileBroadcaster(Context context) {
        super();
        this.context = context;
        // startAutoDetectLegacy runs before the copy so that AutoDetectApp.profileBus is already
        // set when it is read into eventBus.
        if (eventBus == null) {
            AutoDetectScheduler.startAutoDetectLegacy();
            eventBus = AutoDetectApp.profileBus;
        }

        // Both names default to a single space when they were never saved, so they must be stored
        // before a broadcast can address a real component.
        packageName = PrefsStore.getInstance(context).preferences.getString("PACKAGE_NAME", " ");
        className = PrefsStore.getInstance(context).preferences.getString("CLASS_NAME", " ");
    }

    @Override
    public void sendGeneralProfile() {
        if(AutoDetectApp.listener != null) {
           eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.GENERAL));
        }else {
            // Builds an explicit broadcast: action com.pkg.perform.Ruby, with extra auto_state set
            // to the profile's value(), addressed only to the stored component.
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.GENERAL.value());
            // 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so the broadcast also reaches an app
            // that is in the stopped state.
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            // Makes sure an app instance is registered on the bus before the broadcast goes out.
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void sendLowBatteryProfile() {
        if(AutoDetectApp.listener != null) {
            eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.LOWBATTERY));
        }else {
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.LOWBATTERY.value());
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void sendLowBatteryOkayProfile() {
        if(AutoDetectApp.listener != null) {
            eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.LOW_BATTERY_OKAY));
        }else {
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.LOW_BATTERY_OKAY.value());
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void sendRoamingOutProfile() {

        if(AutoDetectApp.listener != null) {
            eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.ROAMING_OUT));
        }else {
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.ROAMING_OUT.value());
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void sendRoamingProfile() {
        if(AutoDetectApp.listener != null) {
            eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.ROAMING));
        }else {
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.ROAMING.value());
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void sendSilentProfile() {
        if(AutoDetectApp.listener != null) {
            eventBus.post(new ProfileEvent(AutoDetectConstants$PROFILE_TUNES.SILENT));
        }else {
            final Intent intent = new Intent();
            intent.setAction("com.pkg.perform.Ruby");
            intent.putExtra("auto_state", AutoDetectConstants$PROFILE_TUNES.SILENT.value());
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            AutoDetectScheduler.startAutoDetectLegacy();
            context.sendBroadcast(intent);
        }
    }
}
