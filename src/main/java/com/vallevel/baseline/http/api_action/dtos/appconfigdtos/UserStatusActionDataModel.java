package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import b.f.d.w.c_2;

import java.io.Serializable;

/**
 * Field names differ from the names passed to c_2. blockUser is read and written only through
 * isBlockUserInteraction and setBlockUserInteraction.
 */
public class UserStatusActionDataModel implements Serializable {
    @c_2("block_action_url")
    public String blockActionUrl;
    /**
     * Both booleans are primitives, so they stay false until set.
     */
    @c_2("block_user")
    public boolean blockUser;
    @c_2("set_enabled")
    public boolean setEnabled;
    @c_2("set_disabled_message")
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
