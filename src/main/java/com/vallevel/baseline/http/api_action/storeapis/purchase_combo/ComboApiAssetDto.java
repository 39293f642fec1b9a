/*
 * Describes one asset for a combo request: id, type, subtype, status, made context and reference,
 * media extension, full-track file name and cut start, each under its JSON key. Most fields have
 * only setters. The subtype can be given as a ready Subtype or as an
 * APIRequestParameters.EModeSubType, which is wrapped in a new Subtype.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;

public class ComboApiAssetDto implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    /**
     * Written as a nested Subtype object, not a plain string.
     */
    @SerializedName("subtype")
    public Subtype subType;
    @SerializedName("status")
    public String status;
    @SerializedName("made_context")
    public String madeContext;
    @SerializedName("made_reference_id")
    public String madeReferenceId;
    @SerializedName("media_extension")
    public String mediaExtension;
    @SerializedName("full_track_file_name")
    public String full_track_file_name;
    /**
     * The start offset is kept as a String, so its unit and format are whatever the caller
     * supplies.
     */
    @SerializedName("cut_start_duration")
    public String cut_start_duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the given Subtype as is, and a null argument clears the field. A bare
     * setSubType(null) does not compile, because it is ambiguous between the two overloads and
     * needs a cast.
     */
    public void setSubType(Subtype subType) {
        this.subType = subType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMadeContext(String madeContext) {
        this.madeContext = madeContext;
    }

    public void setMadeReferenceId(String madeReferenceId) {
        this.madeReferenceId = madeReferenceId;
    }

    public void setMediaExtension(String mediaExtension) {
        this.mediaExtension = mediaExtension;
    }

    public void setFull_track_file_name(String full_track_file_name) {
        this.full_track_file_name = full_track_file_name;
    }

    public void setCut_start_duration(String cut_start_duration) {
        this.cut_start_duration = cut_start_duration;
    }

    /**
     * Wraps the value in a fresh Subtype through setType and replaces any earlier subtype. Even a
     * null type stores a Subtype object, not null.
     */
    public void setSubType(APIRequestParameters.EModeSubType type) {
        Subtype subtype = new Subtype();
        subtype.setType(type);
        this.subType = subtype;
    }
}
