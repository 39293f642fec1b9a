package com.vallevel.calldetectionmodule;

/**
 * Call events as enum constants; each value string matches its constant name.
 */
public enum GlobalConfigConstants$CALL_STATE {
    ON_INCOMING_START("ON_INCOMING_START"),
    ON_INCOMING_END("ON_INCOMING_END"),
    ON_OUTGOING_START("ON_OUTGOING_START"),
    ON_OUTGOING_END("ON_OUTGOING_END"),
    ON_MISSED_CALL("ON_MISSED_CALL");

    public String value;

    GlobalConfigConstants$CALL_STATE(String str) {
        this.value = str;
    }

    public String value() {
        return this.value;
    }
}
