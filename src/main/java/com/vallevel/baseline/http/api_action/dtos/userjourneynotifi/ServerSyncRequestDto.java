/*
 * Sync request body: platform, app version name and code, sync and user ids, msisdn, email,
 * tracker id, push player id, languages and a UTM referrer, each written under its JSON key.
 * ServerSyncHelper fills the public fields directly, and only playerId has a setter.
 * UTMReferrerDTO groups the three utm values and is written as a nested object.
 */
package com.vallevel.baseline.http.api_action.dtos.userjourneynotifi;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ServerSyncRequestDto implements Serializable {
    @SerializedName("platform")
    public String platform;
    @SerializedName("app_version")
    public String appVersion;
    /**
     * An unset appVersionCode or syncUserId still goes out as 0, since primitives cannot be null.
     */
    @SerializedName("app_version_code")
    public int appVersionCode;
    /**
     * A long, separate from the String userId. The response's user_id is also a long.
     */
    @SerializedName("sync_user_id")
    public long syncUserId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("msisdn")
    public String msisdn;
    @SerializedName("email")
    public String email;
    @SerializedName("tracker_id")
    public String trackerId;
    @SerializedName("player_id")
    public String playerId;
    @SerializedName("languages")
    public List<String> languages;
    @SerializedName("utm_referrer")
    public UTMReferrerDTO utmReferrer;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Static, so Gson can create it without an outer instance. The same type is also carried by
     * UserSubscriptionQueryParams.
     */
    public static class UTMReferrerDTO implements Serializable {
        @SerializedName("utm_source")
        public String utmSource;
        @SerializedName("utm_medium")
        public String utmMedium;
        @SerializedName("utm_campaign")
        public String utmCampaign;

        public String getUtmSource() {
            return utmSource;
        }

        public void setUtmSource(String utmSource) {
            this.utmSource = utmSource;
        }

        public String getUtmMedium() {
            return utmMedium;
        }

        public void setUtmMedium(String utmMedium) {
            this.utmMedium = utmMedium;
        }

        public String getUtmCampaign() {
            return utmCampaign;
        }

        public void setUtmCampaign(String utmCampaign) {
            this.utmCampaign = utmCampaign;
        }
    }
}
