/*
 * Pairs a call state from the detection module's enum with the phone number it concerns; both
 * fields are public and mutable.
 */
package app.call.state;

import com.vallevel.calldetectionmodule.GlobalConfigConstants$CALL_STATE;

public class CallStateInfo {
    public GlobalConfigConstants$CALL_STATE state;
    public String number;

    public CallStateInfo(GlobalConfigConstants$CALL_STATE state, String number) {
        this.state = state;
        this.number = number;
    }
}
