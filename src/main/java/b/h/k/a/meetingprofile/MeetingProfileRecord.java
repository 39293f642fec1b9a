/*
 * Holds one meeting profile: its id and name, and the tune's code, name, artist and image URL.
 * meetingsModel is not set by the constructor and stays null until assigned.
 */
package b.h.k.a.meetingprofile;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

public class MeetingProfileRecord {
    public  int profileId;
    public String name;
    public String tuneCode;
    public String tuneName;
    public String artistName;
    public String imageUrl;
    public MeetingsModel meetingsModel;

    public MeetingProfileRecord(int profileId, String name, String tuneCode, String tuneName, String artistName,String imageUrl) {
        this.profileId = profileId;
        this.name = name;
        this.tuneCode = tuneCode;
        this.tuneName = tuneName;
        this.artistName = artistName;
        this.imageUrl=imageUrl;
    }
}
