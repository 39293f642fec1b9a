/*
 * Two int counts and a list of ChildInfo entries, each entry holding an msisdn and a status
 * string.
 */
package com.vallevel.baseline.http.api_action.dtos.familyandfriends;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class GetParentInfoResponseDTO implements Serializable {
    /**
     * Absent counts read as 0, which cannot be told apart from a real zero.
     */
    @SerializedName("count_left")
    public int countLeft;
    @SerializedName("total_count")
    public int totalCount;
    /**
     * This list is null, not empty, when the childs key is missing.
     */
    @SerializedName("childs")
    public List<ChildInfo> childs;

    public int getCountLeft() {
        return countLeft;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ChildInfo> getChilds() {
        return childs;
    }

    /**
     * Static, so Gson can create entries without an enclosing GetParentInfoResponseDTO instance.
     */
    public static class ChildInfo implements Serializable {
        @SerializedName("msisdn")
        public String msisdn;
        @SerializedName("status")
        public String status;

        public String getMsisdn() {
            return msisdn;
        }

        public String getStatus() {
            return status;
        }
    }
}
