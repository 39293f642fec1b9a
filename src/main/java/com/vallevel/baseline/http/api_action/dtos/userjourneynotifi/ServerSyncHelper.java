/*
 * Fills a ServerSyncRequestDto from the caller's arguments, the package info and the push ids
 * stored in AppPreferences. It then wraps the DTO in a PlayerSyncRequest together with the
 * callback, calls finish on it and returns the request.
 */
package com.vallevel.baseline.http.api_action.dtos.userjourneynotifi;

import android.content.pm.PackageInfo;

import api.request.PlayerSyncRequest;
import app.callback.Callback2;
import app.prefs.AppPreferences;

import java.util.List;

/**
 * Sends the user's basic data to the notification server.
 */
public class ServerSyncHelper {

    public static PlayerSyncRequest syncBasicDataWithServer(PackageInfo info, long syncUserId, String userId,
                                                            String msisdn, String email, String trackerId,
                                                            ServerSyncRequestDto.UTMReferrerDTO referrer,
                                                            List<String> languages,
                                                            Callback2<ServerSyncResponseDto> callback) {
        ServerSyncRequestDto dto = new ServerSyncRequestDto();
        dto.platform = "ANDROID";
        // A null PackageInfo leaves appVersion null and appVersionCode 0 instead of failing.
        if (info != null) {
            dto.appVersion = info.versionName;
            dto.appVersionCode = info.versionCode;
        }
        dto.syncUserId = syncUserId;
        dto.userId = userId;
        dto.msisdn = msisdn;
        dto.email = email;
        dto.trackerId = trackerId;
        dto.utmReferrer = referrer;
        dto.languages = languages;
        // The id the notification server reaches this device by: OneSignal's player id, else the FCM token.
        AppPreferences prefs = AppPreferences.getInstance();
        // Only null falls back to the FCM token; an empty OneSignal id still counts as present and
        // is sent.
        dto.playerId = prefs.getOneSignalId() != null ? prefs.getOneSignalId() : prefs.getFcmToken();
        PlayerSyncRequest request = new PlayerSyncRequest(dto, callback);
        // finish runs before the method returns, so the returned request has already been through
        // that call.
        request.finish();
        return request;
    }
}
