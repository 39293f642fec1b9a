/*
 * Callback that receives either both call numbers with the call type, or a call end.
 */
package app.tallavel.event;

public interface CallEventListener {
    void onEvent(String msisdn,String stdCodeMsisdn, String callType);
    void onCallEnded();
}
