/*
 * Lists the meeting-profile states, each tied to an int code, and the code is what MeetingPrefs
 * stores. getCurrentUserMeetingState reads the code, defaulting to NO_SELECTION_MADE's 5 when none
 * is stored, and maps it back through fromValue. updateUserMeetingState writes the code with
 * apply(). The codes are not contiguous (1, 3, 5, 6, 9, 10), so ordinal() cannot stand in for
 * value.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.meeting.prefs.MeetingPrefs;

public enum MeetingProfileUserState {

    ALL_MEETINGS_IN_DAY(1),
    ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY(3),
    NO_SELECTION_MADE(5),
    //set all meeting in day failed
    ALL_MEETINGS_IN_DAY_SET_FAILED(6),
    //set all meeting setting in progress
    ALL_MEETINGS_IN_DAY_SET_PROGRESS(9),
    ALL_MEETINGS_IN_DAY_SYSTEM_DISABLED(10),
    ;

    private static final String MEETING_PROFILE_USER_STATE_SHARED_PREF_KEY = "MEETING_PROFILE_USER_STATE_SHARED_PREF_KEY";
    public final int value;

     MeetingProfileUserState(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans all constants in a linear search and returns null for an unknown code. For example, a
     * stored 2 gives null, so getCurrentUserMeetingState can also return null.
     */
    public static MeetingProfileUserState fromValue(int value){
        for(MeetingProfileUserState e : values()){
            if(e.getValue()==value){
                return e;
            }
        }
        return null;
    }

    public static MeetingProfileUserState getCurrentUserMeetingState(Context context) {

        int selectionIndex = NO_SELECTION_MADE.getValue();
        MeetingPrefs prefInstance = MeetingPrefs.getInstance(context);
        selectionIndex = prefInstance.prefs.getInt(MEETING_PROFILE_USER_STATE_SHARED_PREF_KEY,selectionIndex);
        return fromValue(selectionIndex);
    }

    public static void updateUserMeetingState(Context context,MeetingProfileUserState meetingProfileUserState){

        // A null state throws NullPointerException here, before anything is written.
        int value = meetingProfileUserState.getValue();

        MeetingPrefs prefInstance = MeetingPrefs.getInstance(context);
        SharedPreferences.Editor edit = prefInstance.prefs.edit();
        edit.putInt(MEETING_PROFILE_USER_STATE_SHARED_PREF_KEY, value);
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        edit.apply();
    }
}
