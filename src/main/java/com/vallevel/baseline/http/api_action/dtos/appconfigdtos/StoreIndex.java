/*
 * Reads the "daily_playlist" and "recommendation" integers from JSON through Gson.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

public class StoreIndex
{

    @SerializedName("daily_playlist")
    public int dailyPlaylist;
    @SerializedName("recommendation")
    public int recommendation;

    public StoreIndex()
    {
        // Gson builds the object through this constructor and keeps these values when a key is
        // missing, so an absent key yields -1 rather than the 0 a primitive int would default to.
        recommendation = -1;
        dailyPlaylist = -1;
    }

    public int getDailyPlaylist()
    {
        return dailyPlaylist;
    }

    public int getRecommendation()
    {
        return recommendation;
    }

    public void setDailyPlaylist(int i)
    {
        dailyPlaylist = i;
    }

    public void setRecommendation(int i)
    {
        recommendation = i;
    }
}
