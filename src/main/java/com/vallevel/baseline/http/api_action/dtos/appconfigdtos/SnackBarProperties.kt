/*
 * Gson-mapped snackbar display durations, in milliseconds, for success and failure messages.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import com.google.gson.annotations.SerializedName

/**
 * No defaults here, so Gson builds it without a constructor and any missing key leaves 0.
 */
data class SnackBarProperties(
     @SerializedName("success_message_duration_milliseconds")
     var successMessageDuration: Int,
    @SerializedName("failure_message_duration_milliseconds")
    var failureMessageDuration: Int

)
