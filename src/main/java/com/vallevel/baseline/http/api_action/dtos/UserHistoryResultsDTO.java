/*
 * One page of the user's history as Gson reads it. The offset and counts give the page's position,
 * and songs holds the entries as SongListUserHistoryDto.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class UserHistoryResultsDTO implements Serializable {
    /**
     * The paging numbers are kept as String, so callers must parse them before doing arithmetic. A
     * missing key gives null, not zero.
     */
    @SerializedName("offset")
    public String offset;
    @SerializedName("item_count")
    public String itemCount;
    @SerializedName("total_item_count")
    public String totalItemCount;
    @SerializedName("songs")
    public List<SongListUserHistoryDto> songList;

    public String getOffset() {
        return offset;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getTotalItemCount() {
        return totalItemCount;
    }

    public List<SongListUserHistoryDto> getSongList() {
        return songList;
    }
}
