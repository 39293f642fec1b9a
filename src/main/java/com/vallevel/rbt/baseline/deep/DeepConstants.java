package com.vallevel.rbt.baseline.deep;

/**
 * The vocabulary of the app's links (shared links, dynamic links, push actions): the query keys,
 * and the content types and sub types they carry.
 */
public class DeepConstants {

    /**
     * Query parameter names; toString() is the name used in the link.
     */
    public enum DeepLinkParamKeys {
        CONTENT_TYPE("content_type"),
        CONTENT_SUB_TYPE("content_sub_type"),
        CONTENT_ID("content_id"),
        CONTENT_LABEL("content_label"),
        OPERATOR_NAME("operator_name"),
        STORE_ID("store_id"),
        SOURCE("source"),
        SERVICE_ID("service_id"),
        UTM_SOURCE("utm_source"),
        UTM_MEDIUM("utm_medium"),
        UTM_CAMPAIGN("utm_campaign"),
        LEGACY_CONTENT_TYPE("type"),
        LEGACY_CONTENT_ID("id");

        private final String key;

        DeepLinkParamKeys(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Values of content_type.
     */
    public enum DeepLinkType {
        CONTENT_TYPE_RINGBACK("ringback"),
        CONTENT_TYPE_CHART("chart"),
        CONTENT_TYPE_CARD("card"),
        CONTENT_TYPE_MY_ACCOUNT("my_account");

        private final String value;

        DeepLinkType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Values of content_sub_type: which chart or home card a link opens.
     */
    public enum DeepLinkSubType {
        CONTENT_SUB_TYPE_TRENDING("trending"),
        CONTENT_SUB_TYPE_RECOMMENDATION("recommendation"),
        CONTENT_SUB_TYPE_DAILY_PLAYLIST("daily_playlist"),
        CONTENT_SUB_TYPE_PROFILE_TUNES("profile_tunes"),
        CONTENT_SUB_TYPE_NAME_TUNES("name_tunes"),
        CONTENT_SUB_TYPE_SHUFFLE("shuffle"),
        CONTENT_SUB_TYPE_BANNER("banner"),
        CONTENT_SUB_TYPE_AZAAN("azaan"),
        CONTENT_SUB_TYPE_FREE_TUNES("free_tunes");

        private final String value;

        DeepLinkSubType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
