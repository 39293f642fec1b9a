package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import b.f.d.w.c_2

/**
 * Both durations are milliseconds and, unlike sibling configs, have no defaults.
 */
data class SnackBarProperties(
     @c_2("success_message_duration_milliseconds")
     var successMessageDuration: Int,
    @c_2("failure_message_duration_milliseconds")
    var failureMessageDuration: Int

)
