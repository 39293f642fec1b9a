/*
 * Turns call-state broadcasts into app actions. The "call_state" extra is parsed into a CALL_STATE
 * constant. Its ordinal chooses between an asynchronous contact-name lookup for the number and
 * recording a call event labelled "called" or "caller". Parsed values are kept in fields, so the
 * switch works on whatever the last parsed intent set.
 */
package com.vallevel.rbt.baseline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.image.circle.AppState;
import app.image.circle.ContactListener;
import app.image.circle.ContactLookupTask;

import com.vallevel.calldetectionmodule.GlobalConfigConstants$CALL_STATE;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;

public class TallaVelNotificationReceiver extends BroadcastReceiver {

    public static String logTag = TallaVelNotificationReceiver.class.getSimpleName();

    public String callStateName;
    public GlobalConfigConstants$CALL_STATE callState;
    public String callNumber;
    public ContactModelDTO contact = null;


    /**
     * Creates a new contact holding only the number, then starts a lookup task. The task's
     * listener fills in the name later, so the contact has no name until that callback runs.
     */
    public final void fetchContactName() {
        contact = new ContactModelDTO();
        contact.setMobileNumber(callNumber);
        ContactLookupTask task = new ContactLookupTask(BaselineApplication.instance.getApplicationContext(), callNumber, new ContactListener() {
            @Override
            public void onContactSelected(ContactModelDTO mContact) {
                // Only the name is copied; the number stays the one set before the lookup.
                contact.setName(mContact.getName());
            }
        });
        task.execute();



    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            callStateName = intent.getStringExtra("call_state");
            // A missing state extra ends handling after only callStateName has changed.
            if (callStateName == null) {
                return;
            }
            // valueOf throws IllegalArgumentException for text that matches no constant after
            // upper-casing.
            callState = GlobalConfigConstants$CALL_STATE.valueOf(callStateName.toUpperCase());
            callNumber = intent.getStringExtra("call_number");
        }


        // Cases follow the declaration order of CALL_STATE
        switch (callState.ordinal()) {
            // Ordinals 0 and 2 both start a contact lookup, 1 and 3 record an event with different
            // labels, and any other ordinal does nothing.
            case 0:
                AppState.log();
                fetchContactName();
                break;

            case 1:
                AppState.log();
                BaselineApplication.instance.recordCallEvent(callNumber, "called");
                break;

            case 2:
                AppState.log();
                fetchContactName();
                break;

            case 3:
                AppState.log();
                BaselineApplication.instance.recordCallEvent(callNumber, "caller");
                break;
        }


    }
}
