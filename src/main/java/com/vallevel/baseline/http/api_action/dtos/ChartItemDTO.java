/*
 * A chart as returned by the server, mapped from JSON by Gson, with its tones in items and its
 * pricing, play rule and display attributes. convert turns it into a RingBackToneDTO, and update
 * copies a tone's fields back into it. migrate fills gaps from an earlier copy of the same chart.
 * All three share references to lists and nested objects rather than copying them.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;
import java.util.List;

public class ChartItemDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("sub_type")
    public APIRequestParameters.EModeSubType subType;
    @SerializedName("chart_name")
    public String chartName;
    @SerializedName("caption")
    public String caption;
    @SerializedName("canonical_name")
    public String canonicalName;
    @SerializedName("primary_image")
    public String primaryImage;
    @SerializedName("item_count")
    public int itemCount;
    @SerializedName("total_item_count")
    public int totalItemCount;
    /**
     * Tones of the chart under the JSON key items; getRingBackToneDTOS and getItems both return
     * this same list.
     */
    @SerializedName("items")
    public List<RingBackToneDTO> ringBackToneDTOS;
    @SerializedName("availability")
    public List<AvailabilityDTO> availability;
    @SerializedName("additional_attributes")
    public AdditionalAttributes additionalAttributes;
    @SerializedName("playrule")
    public PlayRuleDTO playRuleDTO;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public APIRequestParameters.EModeSubType getSubType() {
        return subType;
    }

    public String getChartName() {
        return chartName;
    }

    public String getCaption() {
        return caption;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public List<RingBackToneDTO> getRingBackToneDTOS() {
        return ringBackToneDTOS;
    }

    public List<RingBackToneDTO> getItems() {
        return ringBackToneDTOS;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public void setRingBackToneDTOS(List<RingBackToneDTO> ringBackToneDTOS) {
        this.ringBackToneDTOS = ringBackToneDTOS;
    }

    public List<AvailabilityDTO> getAvailability() {
        return availability;
    }

    public void setAvailability(List<AvailabilityDTO> availability) {
        this.availability = availability;
    }

    public AdditionalAttributes getAdditionalAttributes() {
        return additionalAttributes;
    }

    public PlayRuleDTO getPlayRuleDTO() {
        return playRuleDTO;
    }

    public void setPlayRuleDTO(PlayRuleDTO playRuleDTO) {
        this.playRuleDTO = playRuleDTO;
    }

    /**
     * The chart as a tone of type chart, for the sheets that take a RingBackToneDTO.
     */
    public RingBackToneDTO convert() {
        // Both name and chartName are set from chartName, so either getter on the tone gives the
        // chart name. itemCount, totalItemCount and additionalAttributes are not carried over.
        RingBackToneDTO tone = new RingBackToneDTO();
        tone.id = id;
        tone.type = type;
        tone.subType = subType;
        tone.name = chartName;
        tone.chartName = chartName;
        tone.caption = caption;
        tone.canonicalName = canonicalName;
        tone.primaryImage = primaryImage;
        // The list, availability and play rule are shared, not copied, so edits made through the
        // tone also change this chart.
        tone.items = ringBackToneDTOS;
        tone.availability = availability;
        tone.playRuleDTO = playRuleDTO;
        return tone;
    }

    /**
     * Fills this chart item from the tone it stands for; availability already set is kept.
     */
    public void update(RingBackToneDTO tone) {
        // A null tone leaves the chart unchanged.
        if (tone == null) {
            return;
        }
        id = tone.getId();
        type = tone.getType();
        subType = tone.getSubType();
        // The tone's name, not its chartName, becomes the chart name, so a round trip through
        // convert and update keeps the chart name.
        chartName = tone.getName();
        caption = tone.getCaption();
        canonicalName = tone.getCanonicalName();
        primaryImage = tone.getPrimaryImage();
        playRuleDTO = tone.getPlayRuleDTO();
        // Availability is taken from the tone only when the chart has none. For example, a chart
        // with two availability entries keeps them even if the tone carries different ones. The
        // items list is never touched here.
        if (availability == null) {
            availability = tone.getAvailability();
        }
    }

    /**
     * Keeps the freshly parsed values and takes the previous chart's play rule and tone list only
     * where these are null. A refetch without them therefore does not lose what was held before.
     */
    public void migrate(ChartItemDTO previous) {
        if (previous == null) {
            return;
        }
        if (playRuleDTO == null) {
            playRuleDTO = previous.playRuleDTO;
        }
        if (ringBackToneDTOS == null) {
            ringBackToneDTOS = previous.ringBackToneDTOS;
        }
    }

    public static class AdditionalAttributes implements Serializable {
        @SerializedName("display_type")
        public String displayType;

        public String getDisplayType() {
            return displayType;
        }
    }
}
