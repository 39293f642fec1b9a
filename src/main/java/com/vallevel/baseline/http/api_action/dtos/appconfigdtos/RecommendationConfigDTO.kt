package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import b.f.d.w.c_2

/**
 * suggestions defaults to null, so readers must handle its absence; refresh defaults to 30
 * seconds.
 */
class RecommendationConfigDTO(
    @c_2("suggestions")
    var suggestions: Suggestions? = null,
    @c_2("refresh_rate_in_seconds")
    var refreshRateInSeconds: Int = 30
) {
    class SongSuggestion(
        @c_2("supported")
        var supported: String? = null

    )

    class Suggestions(
        @c_2("songsuggestion")
        var songSuggestion: SongSuggestion? = null
    )
}
