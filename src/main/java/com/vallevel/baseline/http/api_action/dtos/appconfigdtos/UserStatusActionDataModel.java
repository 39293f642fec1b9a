package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Field names differ from the names passed to c_2. blockUser is read and written only through
 * isBlockUserInteraction and setBlockUserInteraction.
 */
public class UserStatusActionDataModel implements Serializable {
    @SerializedName("block_action_url")
    public String blockActionUrl;
    /**
     * Both booleans are primitives, so they stay false until set.
     */
    @SerializedName("block_user")
    public boolean blockUser;
    @SerializedName("set_enabled")
    public boolean setEnabled;
    @SerializedName("set_disabled_message")
    public String setDisabledMessage;

    public UserStatusActionDataModel() {
    }

    public String getBlockActionUrl() {
        return blockActionUrl;
    }

    public boolean isBlockUserInteraction() {
        return blockUser;
    }

    public String getSetDisabledMessage() {
        return setDisabledMessage;
    }

    public boolean isSetEnabled() {
        return setEnabled;
    }


    public void setBlockActionUrl(String blockActionUrl) {
        this.blockActionUrl = blockActionUrl;
    }

    public void setBlockUserInteraction(boolean blockUserInteraction) {
        this.blockUser = blockUserInteraction;
    }

    public void setSetDisabledMessage(String setDisabledMessage) {
        this.setDisabledMessage = setDisabledMessage;
    }

    public void setSetEnabled(boolean setEnabled) {
        this.setEnabled = setEnabled;
    }

}
