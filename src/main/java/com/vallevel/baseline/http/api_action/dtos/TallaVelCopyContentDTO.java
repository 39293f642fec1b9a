package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TallaVelCopyContentDTO implements Serializable {
    @SerializedName("content")
    public RingBackToneDTO content;

    public RingBackToneDTO getContent() {
        return content;
    }

    /**
     * Why this tune is offered: "RBT" (the other party's caller tune) or "MERCHANDISING" (a
     * recommendation); TallaVelToCopyWidgetActivity picks its title from it.
     */
    @SerializedName("source")
    public String source;

    public String getSource() {
        return source;
    }
}
