/*
 * Immutable set of query values for a recommendation request. The values are filled through the
 * public fields of the nested Builder and then frozen by build. They are copied into final fields
 * under different names. The recommendation type is passed in at build time rather than stored on
 * the builder, and defaults to TRACK.
 */
package com.vallevel.baseline.http.api_action.catalogapis;

import java.util.List;

public class RecommnedQueryParameters {
    private final int offset;
    private final int max;
    private final String recValue;
    private final String sessionId;
    private final boolean sessionTrue;
    private final List<String> songIds;
    private final List<String> languages;
    private final GetRecommendationContentRequest.RecommendationType recommendationType;

    /**
     * Private, so instances come only from Builder. The lists are kept as the builder's own
     * references, so changing them after build also changes this object.
     */
    private RecommnedQueryParameters(Builder builder, GetRecommendationContentRequest.RecommendationType type) {
        offset = builder.offset;
        max = builder.count;
        recValue = builder.contentId;
        sessionId = builder.sessionId;
        sessionTrue = builder.recommendAll;
        songIds = builder.songIds;
        languages = builder.languages;
        recommendationType = type;
    }

    public int getOffset() {
        return offset;
    }

    public int getMax() {
        return max;
    }

    public String getRecValue() {
        return recValue;
    }

    public String getSession_id() {
        return sessionId;
    }

    public boolean isSessionTrue() {
        return sessionTrue;
    }

    public List<String> getSongIds() {
        return songIds;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public GetRecommendationContentRequest.RecommendationType getRecommendationType() {
        return recommendationType;
    }

    /**
     * Mutable and reusable: each build call reads the fields as they are at that moment. Fields
     * left unset give 0, false or null.
     */
    public static class Builder {
        public int offset;
        public int count;
        public String contentId;
        public String sessionId;
        public boolean recommendAll;
        public List<String> songIds;
        public List<String> languages;

        public RecommnedQueryParameters build() {
            return build(GetRecommendationContentRequest.RecommendationType.TRACK);
        }

        public RecommnedQueryParameters build(GetRecommendationContentRequest.RecommendationType type) {
            return new RecommnedQueryParameters(this, type);
        }
    }
}
