/*
 * Sends a catalog request for recommended content. Callers set the public fields, then buildCall
 * turns them into a query map and stores the service call in the base class's call field.
 */
package com.vallevel.baseline.http.api_action.catalogapis;

import api.request.base.CatalogRequest;
import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRecommendationContentRequest extends CatalogRequest<RecommendationDTO> {

    /**
     * Each constant carries the lowercase text sent as the "type" parameter.
     */
    public enum RecommendationType {
        TRACK("track"),
        PREVIEW("preview"),
        DAILY("daily");

        private final String value;

        RecommendationType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public int offset;
    public int maxCount;
    public String recommendationValue;
    public String sessionId;
    public boolean sessionRequestEnabled;
    public List<String> contentIds;
    public List<String> languages;
    public RecommendationType recommendationType;

    public GetRecommendationContentRequest(Callback2<RecommendationDTO> callback) {
        super(callback);
    }

    @Override
    public void buildCall() {
        // Offset is always sent. A maxCount of 0 is sent as 20, and a null type is sent as
        // "track", so a request with no fields set asks for offset 0, max 20 and type track.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("max", String.valueOf(maxCount == 0 ? 20 : maxCount));
        params.put("type", (recommendationType != null ? recommendationType : RecommendationType.TRACK).value());
        if (recommendationValue != null) {
            params.put("contentId", recommendationValue);
        }
        if (sessionId != null) {
            params.put("sessionId", sessionId);
        }
        // The session flag is always sent, as "true" or "false". Null or empty id and language
        // lists are left out, and non-empty ones are combined into one value with join.
        params.put("session", String.valueOf(sessionRequestEnabled));
        if (contentIds != null && !contentIds.isEmpty()) {
            params.put("songIds", join(contentIds));
        }
        if (languages != null && !languages.isEmpty()) {
            params.put("language", join(languages));
        }
        call = createService().getRecommendationContent(buildUrl(), params);
    }
}
