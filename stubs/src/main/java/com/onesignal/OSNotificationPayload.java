// Stand-in for com.onesignal.OSNotificationPayload (OneSignal 3): a received notification's
// content.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
}
