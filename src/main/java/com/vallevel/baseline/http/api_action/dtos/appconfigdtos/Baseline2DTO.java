/*
 * Holds the baseline2 section of the app configuration: the home default tab, promoted retail ids
 * and several nested settings. AppConfigDataManipulator reads only the free-tune, digital
 * authentication and consent parts, and prefers this consent over the top-level one. Sections
 * missing from the reply stay null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class Baseline2DTO implements Serializable {
    @SerializedName("home_default_tab")
    public String homeDefaultTab;
    @SerializedName("promoted_retail_ids")
    public List<String> promotedRetailIds;
    @SerializedName("free_tune")
    public FreeTuneDTO freeTuneDTO;
    /**
     * A second feature_config, separate from the top-level AppConfigDTO one.
     * AppConfigDataManipulator.getFeatureConfig reads only the top-level copy.
     */
    @SerializedName("feature_config")
    public FeatureConfigDTO featureConfigDTO;
    @SerializedName("image_properties")
    public ImageProperties imageProperties;
    @SerializedName("snackbar_properties")
    public SnackBarProperties snackBarProperties;
    @SerializedName("digital_authentication")
    public DigitalAuthenticationDTO digitalAuthenticationDTO;
    @SerializedName("consent")
    public ConsentDTO consentDTO;

    public String getHomeDefaultTab() {
        return homeDefaultTab;
    }

    public List<String> getPromotedRetailIds() {
        return promotedRetailIds;
    }

    public FreeTuneDTO getFreeTuneDTO() {
        return freeTuneDTO;
    }

    public FeatureConfigDTO getFeatureConfigDTO() {
        return featureConfigDTO;
    }

    public ImageProperties getImageProperties() {
        return imageProperties;
    }

    public SnackBarProperties getSnackBarProperties() {
        return snackBarProperties;
    }

    public DigitalAuthenticationDTO getDigitalAuthenticationDTO() {
        return digitalAuthenticationDTO;
    }

    public ConsentDTO getConsentDTO() {
        return consentDTO;
    }
}
