/*
 * Gson data model for the JSON carried in a push's Extra field, mapping snake_case keys such as
 * big_image and button1_text onto fields. Two enums list the content type and deep-link action
 * strings, and each constant's toString returns its wire string rather than its name. Several
 * fields, such as icon and the button icons and actions, have no accessors and are reached as
 * public fields.
 */
package com.vallevel.rbt.baseline.notification;

import com.google.gson.annotations.SerializedName;

/**
 * Notification data model/DTO for {@link OneSignalNotificationExtenderService}
 */
public class OneSignalNotificationDTO
{
    /**
     * Gson leaves a field null when its key is absent from the JSON, so callers test these strings
     * for emptiness before use.
     */
    @SerializedName(value = "title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("big_image")
    public String bigImage;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("content_id")
    public String contentId;

    @SerializedName("button1_icon")
    public String button1Icon;

    @SerializedName("button1_text")
    public String button1Text;

    @SerializedName("button2_icon")
    public String button2Icon;

    @SerializedName("button2_text")
    public String button2Text;

    @SerializedName("button1_action")
    public String button1Action;

    @SerializedName("button2_action")
    public String button2Action;

    @SerializedName("icon")
    public String icon;

    @SerializedName("action")
    public String action;

    public String getAction()
    {
        return action;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getButton2Text()
    {
        return button2Text;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getDescription()
    {
        return description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getBigImage()
    {
        return bigImage;
    }

    public String getButton1Text()
    {
        return button1Text;
    }

    /**
     * List of content types supported by the notification engine
     */
    public enum OneSignalContentType
    {
        /**
         * Constant names and strings differ in places, e.g. RINGBACK_TONE maps to "ringback", so
         * compare against the string, not name().
         */
        CHART("chart"),
        PROFILE_TUNE_CHART("profile_tune_chart"),
        RINGBACK_TONE("ringback"),
        AZAN("azan"),
        AZAN_SHUFFLE("azan_shuffle"),
        SHUFFLE("shuffle");

        public String onesignalContentTypeString;

        private OneSignalContentType(String onesignalContentTypeString)
        {
            this.onesignalContentTypeString = onesignalContentTypeString;
        }

        public String getOnesignalContentTypeString()
        {
            return onesignalContentTypeString;
        }

        /**
         * String.valueOf(AZAN) therefore yields "azan", while Enum.valueOf still expects the
         * constant name "AZAN".
         */
        @Override
        public String toString()
        {
            return onesignalContentTypeString;
        }
    }

    /**
     * DeepLink actions for push notification
     */
    public enum DeepLinkAction
    {
        /**
         * Every action string is go_to_ followed by a target, e.g. GO_TO_MYTUNE is "go_to_mytune".
         */
        GO_TO_CONTENT("go_to_content"),
        GO_TO_MYTUNE("go_to_mytune"),
        GO_TO_MUSIC("go_to_music"),
        GO_TO_PROFILE("go_to_profile"),
        GO_TO_NAMETUNE("go_to_nametune"),
        GO_TO_AZAN("go_to_azan"),
        GO_TO_SHUFFLE("go_to_shuffle"),
        GO_TO_MYACCOUNT("go_to_myaccount");

        public String actionString;

        private DeepLinkAction(String actionString)
        {
            this.actionString = actionString;
        }

        public String getActionString()
        {
            return actionString;
        }

        @Override
        public String toString()
        {
            return actionString;
        }
    }
}
