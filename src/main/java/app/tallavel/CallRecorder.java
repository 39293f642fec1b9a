package app.tallavel;

import app.tallavel.event.CallEventListener;

import java.util.Calendar;

/**
 * Takes one finished call and tells the listener whether it qualifies.
 */
public interface CallRecorder {

    boolean handleCall(String callType, String callerNumber, String msisdn, Calendar calendar, CallEventListener eventListener);
}
