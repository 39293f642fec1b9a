/*
 * A bus message that carries one profile constant from ProfileBroadcaster to
 * AutoDetectApp.onEvent.
 */
package app.autodetect2;

import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;

public class ProfileEvent {
    public AutoDetectConstants$PROFILE_TUNES profile;

    public ProfileEvent(AutoDetectConstants$PROFILE_TUNES profile) {
        this.profile = profile;
    }
}
