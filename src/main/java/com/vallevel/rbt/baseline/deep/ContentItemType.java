package com.vallevel.rbt.baseline.deep;

/**
 * Content types as the catalogue names them (a tone's type); toString() is that name.
 */
public enum ContentItemType {
    RINGBACK_TONE("ringback"),
    RINGBACK_STATION("ringback_station"),
    RINGBACK_NAMETUNE("ringback_nametune"),
    PROFILE_TUNE_CHART("profile_tune_chart");

    private final String type;

    ContentItemType(String type) {
        this.type = type;
    }

    public String getTypeString() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
