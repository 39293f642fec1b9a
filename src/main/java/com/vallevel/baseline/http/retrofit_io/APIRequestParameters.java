/*
 * Collects the enums the HTTP layer uses for request values and for reading server states. Each
 * enum that carries a string keeps it in a final field fixed per constant. UserType turns a status
 * string into a constant, and UserTypeAction folds those eleven statuses into five app actions,
 * with null or unknown statuses ending as NEW_USER.
 */
package com.vallevel.baseline.http.retrofit_io;

import com.google.gson.annotations.SerializedName;

/**
 * Values the servers send and accept. value() and toString() give the wire form.
 */
public class APIRequestParameters {

    public enum EMode {
        SONG("song"),
        CHART("chart"),
        RINGBACK("ringback"),
        RINGBACK_STATION("ringback_station"),
        RBTSTATION("rbtstation"),
        SHUFFLE_LIST("shuffle_list"),
        REALTONE("realtone"),
        ALBUM("album"),
        TRACK("track"),
        BUNDLE("bundle"),
        PLAYLIST("playlist");

        private final String value;

        EMode(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * ActivityRbtFragment maps ordinals 0, 1, 4 and 5 to the profile, name tune, caller tune and
     * azan rows, so the order is fixed.
     */
    public enum EModeSubType {
        @SerializedName("ringback_profile")
        RINGBACK_PROFILE("ringback_profile"),
        @SerializedName("ringback_nametune")
        RINGBACK_NAMETUNE("ringback_nametune"),
        @SerializedName("ringback_profile_auto")
        RINGBACK_PROFILE_AUTO("ringback_profile_auto"),
        @SerializedName("ringback_profile_manual")
        RINGBACK_PROFILE_MANUAL("ringback_profile_manual"),
        @SerializedName("ringback_musictune")
        RINGBACK_MUSICTUNE("ringback_musictune"),
        @SerializedName("ringback_azan")
        RINGBACK_AZAN("ringback_azan");

        private final String value;

        EModeSubType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Each value equals its constant name and toString() is not overridden, so value(), name() and
     * toString() all give ALL or UPGRADE.
     */
    public enum ConfirmationType {
        ALL("ALL"),
        UPGRADE("UPGRADE");

        private final String value;

        ConfirmationType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * The status_code appended to a consent return URL.
     */
    public enum CG_REQUEST {
        NO
    }

    /**
     * Like CG_REQUEST, UserPlanType, PricingType, ScheduleType and CallingParty, this enum has no
     * value field, so name() is its only string form.
     */
    public enum FAMILY_AND_FRIENDS {
        FAMILY_PARENT,
        FAMILY_CHILD
    }

    /**
     * Lower-case category strings; for example, ARTIST gives "artist" from both value() and
     * toString().
     */
    public enum SearchCategoryType {
        ALL("all"),
        SONG("song"),
        ALBUM("album"),
        ARTIST("artist");

        private final String value;

        SearchCategoryType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Subscription and play-rule status values.
     */
    public enum UserType {
        NEW_USER("NEW_USER", true),
        ACTIVE("ACTIVE", true),
        ACTIVATION_PENDING("ACTIVATION_PENDING", true),
        DELAYED_ACTIVATION("DELAYED_ACTIVATION", true),
        CONSENT_PENDING("CONSENT_PENDING", false),
        GRACE("GRACE", true),
        SUSPENDED("SUSPENDED", false),
        DEACTIVATION_PENDING("DEACTIVATION_PENDING", true),
        DEACTIVATED("DEACTIVATED", true),
        CANCELLED("CANCELLED", true),
        EXPIRED("EXPIRED", true);

        private final String value;
        private final boolean allowed;

        UserType(String value, boolean allowed) {
            this.value = value;
            this.allowed = allowed;
        }

        public String getValue() {
            return value;
        }

        /**
         * True for the states in which the user may set a tune (buying a plan where none is active); false
         * while the account is suspended or waits for consent.
         */
        public boolean isAllowed() {
            return allowed;
        }

        /**
         * Walks the constants in declaration order and compares each value ignoring case, so
         * "grace" gives GRACE. Null input, or text that matches no constant, returns null rather
         * than throwing.
         */
        public static UserType fromValue(String status) {
            if (status != null) {
                for (UserType type : values()) {
                    if (type.value.equalsIgnoreCase(status)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The action the app takes for a subscription status.
     */
    public enum UserTypeAction {
        NEW_USER,
        ACTIVE,
        PENDING,
        GRACE,
        BLOCKED;

        /**
         * Identity test against the listed constants: PENDING.isAny(ACTIVE, PENDING) is true, and
         * a call with no arguments returns false.
         */
        public boolean isAny(UserTypeAction... actions) {
            for (UserTypeAction action : actions) {
                if (action == this) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Folds the eleven statuses into five actions: the four waiting states go to PENDING,
         * SUSPENDED to BLOCKED, ACTIVE and GRACE to themselves, and a null type or any other
         * status to NEW_USER. CONSENT_PENDING counts as PENDING even though its isAllowed() is
         * false.
         */
        public static UserTypeAction of(UserType type) {
            if (type == null) {
                return NEW_USER;
            }
            switch (type) {
                case ACTIVE:
                    return ACTIVE;
                case ACTIVATION_PENDING:
                case DELAYED_ACTIVATION:
                case CONSENT_PENDING:
                case DEACTIVATION_PENDING:
                    return PENDING;
                case GRACE:
                    return GRACE;
                case SUSPENDED:
                    return BLOCKED;
                // Any constant without its own case ends here, including NEW_USER, DEACTIVATED,
                // CANCELLED, EXPIRED and any constant added to UserType.
                default:
                    return NEW_USER;
            }
        }
    }

    public enum UserPlanType {
        SUBSCRIPTION,
        MESSAGE
    }

    public enum PricingType {
        NORMAL,
        OFFER,
        UDS
    }

    public enum ScheduleType {
        DEFAULT,
        PLAYRANGE
    }

    public enum CallingParty {
        DEFAULT,
        CALLER
    }
}
