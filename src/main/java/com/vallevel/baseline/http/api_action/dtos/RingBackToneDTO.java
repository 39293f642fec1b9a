/*
 * A tone or chart as the server sends it, mapped field by field from JSON by Gson, covering
 * catalogue text, media links, pricing, cut settings, the play rule and purchase details. Charts
 * nest further tones in items, which is how ChartItemDTO.convert packs a chart into this type.
 * migrate merges a freshly fetched tone with the one held before it, and clone gives a shallow
 * copy. In both cases lists and nested objects end up shared between instances.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.RealToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;
import java.util.List;

public class RingBackToneDTO implements Serializable, Cloneable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    /**
     * Shares the EModeSubType enum with charts and play rules, so convert and update move it
     * between types unchanged.
     */
    @SerializedName("sub_type")
    public APIRequestParameters.EModeSubType subType;
    @SerializedName("track_name")
    public String trackName;
    @SerializedName("album_name")
    public String albumName;
    @SerializedName("primary_artist_name")
    public String primaryArtistName;
    @SerializedName("language")
    public String language;
    @SerializedName("genre_name")
    public String genreName;
    @SerializedName("label_name")
    public String labelName;
    @SerializedName("caption")
    public String caption;
    @SerializedName("description")
    public String description;
    @SerializedName("canonical_name")
    public String canonicalName;
    @SerializedName("chart_name")
    public String chartName;
    /**
     * The chart count is a string, unlike the int counts of ChartItemDTO, and neither of these two
     * chart fields has a setter.
     */
    @SerializedName("chart_item_count")
    public String chart_item_count;
    @SerializedName("chart_language")
    public String chart_language;
    @SerializedName("primary_image")
    public String primaryImage;
    @SerializedName("preview_stream_url")
    public String previewStreamUrl;
    @SerializedName("youtube_link")
    public String youtubeLink;
    @SerializedName("full_track_file")
    public String fullTrackFile;
    @SerializedName("display_download_count")
    public String displayDownloadCount;
    @SerializedName("child_type")
    public String childType;
    /**
     * cutAllowed is an int while cut is a boolean; the two are read separately and nothing here
     * links them.
     */
    @SerializedName("cut_allowed")
    public int cutAllowed;
    /**
     * fullTrack and realToneDTO share the RealToneDTO type but come from different keys.
     */
    @SerializedName("full_track")
    public RealToneDTO fullTrack;
    @SerializedName("realtone")
    public RealToneDTO realToneDTO;
    /**
     * Child tones when this object stands for a chart; ChartItemDTO.convert fills it with the
     * chart's own list.
     */
    @SerializedName("items")
    public List<RingBackToneDTO> items;
    /**
     * Three pricing views are kept side by side: availability entries, subscription offers and
     * individual prices, plus a single pricing object under pricing.
     */
    @SerializedName("availability")
    public List<AvailabilityDTO> availability;
    @SerializedName("subscriptions")
    public List<PricingSubscriptionDTO> pricingSubscriptionDTOS;
    @SerializedName("individuals")
    public List<PricingIndividualDTO> pricingIndividualDTOS;
    @SerializedName("pricing")
    public PricingIndividualDTO pricingDTO;
    /**
     * Boolean flags default to false when their keys are absent.
     */
    @SerializedName("ringback_music")
    public boolean ringBackMusic;
    @SerializedName("free")
    public boolean free;
    @SerializedName("talla_vel")
    public boolean tallaVel;
    @SerializedName("cut")
    public boolean cut;
    /**
     * Cut bounds are plain ints with no range check; migrate always takes them from the previous
     * tone.
     */
    @SerializedName("cut_start")
    public int cutStart;
    @SerializedName("cut_end")
    public int cutEnd;
    /**
     * Has a setter and is carried over by migrate when a fresh copy lacks it.
     */
    @SerializedName("playrule")
    public PlayRuleDTO playRuleDTO;
    @SerializedName("asset")
    public AssetDTO assetDTO;
    @SerializedName("record_rt")
    public RecordRTDTO recordRTDTO;

    /**
     * Only some fields have setters; the rest are changed by assigning the public fields directly,
     * as ChartItemDTO.convert does.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public APIRequestParameters.EModeSubType getSubType() {
        return subType;
    }

    public void setSubType(APIRequestParameters.EModeSubType subType) {
        this.subType = subType;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getPrimaryArtistName() {
        return primaryArtistName;
    }

    public String getLanguage() {
        return language;
    }

    public String getGenreName() {
        return genreName;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public String getChart_item_count() {
        return chart_item_count;
    }

    public String getChart_language() {
        return chart_language;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getPreviewStreamUrl() {
        return previewStreamUrl;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    public String getFullTrackFile() {
        return fullTrackFile;
    }

    public String getDisplayDownloadCount() {
        return displayDownloadCount;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }

    public int getCutAllowed() {
        return cutAllowed;
    }

    public RealToneDTO getFullTrack() {
        return fullTrack;
    }

    public RealToneDTO getRealToneDTO() {
        return realToneDTO;
    }

    public List<RingBackToneDTO> getItems() {
        return items;
    }

    public List<AvailabilityDTO> getAvailability() {
        return availability;
    }

    public void setAvailability(List<AvailabilityDTO> availability) {
        this.availability = availability;
    }

    public List<PricingSubscriptionDTO> getPricingSubscriptionDTOS() {
        return pricingSubscriptionDTOS;
    }

    public void setPricingSubscriptionDTOS(List<PricingSubscriptionDTO> pricingSubscriptionDTOS) {
        this.pricingSubscriptionDTOS = pricingSubscriptionDTOS;
    }

    public List<PricingIndividualDTO> getPricingIndividualDTOS() {
        return pricingIndividualDTOS;
    }

    public void setPricingIndividualDTOS(List<PricingIndividualDTO> pricingIndividualDTOS) {
        this.pricingIndividualDTOS = pricingIndividualDTOS;
    }

    public PricingIndividualDTO getPricingDTO() {
        return pricingDTO;
    }

    public boolean isRingBackMusic() {
        return ringBackMusic;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isTallaVel() {
        return tallaVel;
    }

    public void setTallaVel(boolean tallaVel) {
        this.tallaVel = tallaVel;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public int getCutStart() {
        return cutStart;
    }

    public void setCutStart(int cutStart) {
        this.cutStart = cutStart;
    }

    public int getCutEnd() {
        return cutEnd;
    }

    public void setCutEnd(int cutEnd) {
        this.cutEnd = cutEnd;
    }

    public PlayRuleDTO getPlayRuleDTO() {
        return playRuleDTO;
    }

    public void setPlayRuleDTO(PlayRuleDTO playRuleDTO) {
        this.playRuleDTO = playRuleDTO;
    }

    public AssetDTO getAssetDTO() {
        return assetDTO;
    }

    public void setAssetDTO(AssetDTO assetDTO) {
        this.assetDTO = assetDTO;
    }

    public RecordRTDTO getRecordRTDTO() {
        return recordRTDTO;
    }

    public void setRecordRTDTO(RecordRTDTO recordRTDTO) {
        this.recordRTDTO = recordRTDTO;
    }

    /**
     * Carries over what the app itself set on the tone it held before this one was fetched.
     */
    public void migrate(RingBackToneDTO previous) {
        // A null previous tone leaves this one exactly as fetched.
        if (previous == null) {
            return;
        }
        // Five references are filled from the previous tone only when null here, so a value in the
        // fresh reply always wins.
        if (playRuleDTO == null) {
            playRuleDTO = previous.playRuleDTO;
        }
        if (chartName == null) {
            chartName = previous.chartName;
        }
        if (childType == null) {
            childType = previous.childType;
        }
        if (assetDTO == null) {
            assetDTO = previous.assetDTO;
        }
        if (recordRTDTO == null) {
            recordRTDTO = previous.recordRTDTO;
        }
        // Cut settings are copied unconditionally, so the previous tone's values replace whatever
        // the fresh reply held. For example, a reply with cutStart 5 and a previous cutStart of 0
        // ends at 0.
        cut = previous.cut;
        cutStart = previous.cutStart;
        cutEnd = previous.cutEnd;
        // The two flags are ORed, so once either copy is true the result stays true. For example,
        // free false in the reply and true before gives true.
        tallaVel = tallaVel || previous.tallaVel;
        free = free || previous.free;
    }

    /**
     * Shallow copy via Object.clone: strings and ints are independent, but lists such as items and
     * availability, and nested DTOs, are the same objects in both copies. The class implements
     * Cloneable, so this call does not throw the declared exception.
     */
    @Override
    public RingBackToneDTO clone() throws CloneNotSupportedException {
        return (RingBackToneDTO) super.clone();
    }
}
