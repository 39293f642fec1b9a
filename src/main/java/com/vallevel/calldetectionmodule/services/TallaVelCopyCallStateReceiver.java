package com.vallevel.calldetectionmodule.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.velbevia.listener.CallStateBroadcaster;

/**
 * Receives phone-state and outgoing-call broadcasts. It attaches one shared PhoneStateListener
 * that turns state changes into call events.
 */
public class TallaVelCopyCallStateReceiver extends BroadcastReceiver {

    /**
     * Static so one listener serves every receiver instance; the services clear it when they stop.
     */
    public static CallStateListener listener;
    public static app.velbevia.listener.CallStateListener callHandler;
    public static String outgoingNumber;
    public String className = TallaVelCopyCallStateReceiver.class.getName();
    public Context context;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        context = mContext;
        // Created from the first broadcast's context and reused afterwards.
        if (callHandler == null) {
            callHandler = new CallStateBroadcaster(mContext);
        }

        try {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                callHandler.onOutgoingStart(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));//on outgoing call started
                // Kept for the outgoing-end event when the IDLE callback carries no number.
                outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            } else {
                intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }

            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // Attached only once. Later broadcasts reuse it, so each state change is reported
                // a single time.
                if (listener == null) {
                    listener = new CallStateListener();
                    listener.setOutgoingNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
                    TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                listener.setOutgoingNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));

            }
        } catch (Exception e) {
            // A null action or missing extras end up here, and the broadcast is dropped.
            e.printStackTrace();
        }
    }

    public class CallStateListener extends PhoneStateListener {
        public boolean incoming = false;
        /**
         * -1 means no call is being tracked; every IDLE resets it.
         */
        public int lastState = -1;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            String tag = className;
            String stateMessage = "onCallStateChanged: " + state;

            if (callHandler == null)
                callHandler = new CallStateBroadcaster(context);
            // Repeated non-idle states are ignored. A repeated IDLE falls through, for example the
            // IDLE delivered right after the listener is attached.
            if (lastState == state) {
                String sameStateTag = className;
                String sameStateMessage = "onCallStateChanged: CallListener found same state = " + lastState;
                if (lastState != TelephonyManager.CALL_STATE_IDLE)
                    return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    String currentIncomingNumber = className;
                    incoming = true;
                    callHandler.onIncomingStart(phoneNumber);//on incoming call started
                    lastState = state;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (phoneNumber == null) {
                        String methodName = className;
                    }
                    // OFFHOOK without a preceding RINGING is an outgoing call. After RINGING, it
                    // is an answered incoming call. An outgoing call the new-outgoing-call
                    // broadcast already reported is not reported again.
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        incoming = false;
                        if (outgoingNumber == null)
                            callHandler.onOutgoingStart(phoneNumber);
                    } else {
                        incoming = true;
                    }
                    lastState = state;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:

                    String dates = className;
                    // For a missed call, the end is reported only when a number is known.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {//ring but no pickup
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            callHandler.onIncomingEnd(phoneNumber);
                        }
                        incoming = false;
                        lastState = -1;
                    } else if (incoming) {
                        callHandler.onIncomingEnd(phoneNumber);//on incoming call ended
                        incoming = false;
                        lastState = -1;
                    } else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        String callingNumberMessage = "what is calling number " + phoneNumber;

                        // Falls back to the number from the last outgoing-call broadcast.
                        if (phoneNumber == null || phoneNumber.isEmpty()) {
                            callHandler.onOutgoingEnd(outgoingNumber);
                        } else {
                            callHandler.onOutgoingEnd(phoneNumber);
                        }
                        outgoingNumber = null;

                        lastState = -1;
                    }
                    break;
            }
        }

        public void setOutgoingNumber(String number) {
            String tag = className;
            String message = "setOutgoingNumber: " + number;
        }

    }

}
