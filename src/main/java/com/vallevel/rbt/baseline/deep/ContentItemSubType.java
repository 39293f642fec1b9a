package com.vallevel.rbt.baseline.deep;

/**
 * Content sub types as the catalogue names them (a tone's sub type); toString() is that name.
 */
public enum ContentItemSubType {
    RINGBACK_MUSICTUNE("ringback_musictune"),
    RINGBACK_PROFILE("ringback_profile"),
    RINGBACK_NAMETUNE("ringback_nametune"),
    RINGBACK_AZAN("ringback_azan");

    private final String subType;

    ContentItemSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        return subType;
    }
}
