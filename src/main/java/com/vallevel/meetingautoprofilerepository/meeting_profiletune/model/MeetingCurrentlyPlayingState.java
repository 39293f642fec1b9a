/*
 * Stores one "currently playing" record in MeetingPrefs under a single key: a playrule id, a song
 * id, and start and end times. getMeetingCurrentlyPlayingState parses the stored string with Gson
 * and returns null when nothing is stored. The instance update methods change fields on this
 * object and then write the whole object back through putObject. clearData passes null to
 * putObject. The static getters return 0 or null when no record exists, so callers never handle
 * the object itself.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune.model;

import android.content.Context;

import app.util.StringStore;
import com.google.gson.Gson;

import app.meeting.prefs.MeetingPrefs;

import java.io.Serializable;

public class MeetingCurrentlyPlayingState implements Serializable {

    /**
     * The read path and the write path both use this one key.
     */
    public static final String MEETING_CURRENTLY_PLAYING_STATE = "MEETING_CURRENTLY_PLAYING_STATE";
    public String playruleId;
    public String songId;
    public long startTime;
    public long endTime;


    public static MeetingCurrentlyPlayingState getMeetingCurrentlyPlayingState(Context context){

        MeetingPrefs preferenceInstance = MeetingPrefs.getInstance(context);
        // The default "" makes a missing key look empty, so the method returns null without
        // calling Gson.
        String mcpsString = preferenceInstance.prefs.getString(MEETING_CURRENTLY_PLAYING_STATE, "");
        MeetingCurrentlyPlayingState mcps = null;
        if(!mcpsString.isEmpty()){
            // Gson fills the fields by name from the stored JSON. A field missing from the JSON
            // keeps its default: null for strings, 0 for times.
            mcps = (MeetingCurrentlyPlayingState) new Gson().fromJson(mcpsString, MeetingCurrentlyPlayingState.class);
        }

        return mcps;

    }


    /**
     * This overload sets playruleId, startTime and endTime and then persists the object, keeping
     * songId as it was.
     */
    public void updateMeetingCurrentlyPlayingStateWithPlayruleAndStartTime(Context context, String playruleId,long startTime, long endTime){
        this.playruleId = playruleId;
        this.startTime = startTime;
        this.endTime = endTime;
        updateMeetingCurrentlyPlayingState(context,this);
    }

    /**
     * This overload leaves startTime and songId unchanged. Only playruleId and endTime are
     * replaced before the object is persisted.
     */
    public void updateMeetingCurrentlyPlayingStateWithPlayruleAndStartTime(Context context, String playruleId,long endTime){
        this.playruleId = playruleId;
        this.endTime = endTime;
        updateMeetingCurrentlyPlayingState(context,this);
    }



    public static void updateMeetingCurrentlyPlayingState(Context context, MeetingCurrentlyPlayingState meetingCurrentlyPlayingState){
        MeetingPrefs preferenceInstance = MeetingPrefs.getInstance(context);
        preferenceInstance.putObject(MEETING_CURRENTLY_PLAYING_STATE,meetingCurrentlyPlayingState);
    }


    /**
     * Returns 0L when no record is stored. Otherwise it returns the stored endTime, which may
     * itself be 0 if it was never set.
     */
    public static long getCurrentlyPlayingMEetingEndTime(Context context) {
        MeetingCurrentlyPlayingState meetingCurrentlyPlayingState = getMeetingCurrentlyPlayingState(context);
        if(meetingCurrentlyPlayingState!=null){
            return meetingCurrentlyPlayingState.endTime;
        }
        return 0L;

    }

    /**
     * Returns null both when no record is stored and when the stored record has no playrule id.
     */
    public static String getCurrentlyPlayingMeetingPlayrule(Context context) {
        MeetingCurrentlyPlayingState meetingCurrentlyPlayingState = getMeetingCurrentlyPlayingState(context);
        if(meetingCurrentlyPlayingState!=null){
            return meetingCurrentlyPlayingState.playruleId;
        }
        return null;
    }
    public String getPlayruleId() {
        return playruleId;
    }
    public void setPlayruleId(String playruleId) {
        this.playruleId = playruleId;
        StringStore.concat("setting meeting playrule id ", playruleId);
    }
    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Clears the record by handing null to putObject under the same key.
     */
    public static void clearData(Context context) {
        updateMeetingCurrentlyPlayingState(context,null);
    }



}
