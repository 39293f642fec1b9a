/*
 * Gson-mapped recommendation settings. A nested suggestions object holds a song suggestion entry
 * with a raw "supported" string, alongside a refresh interval in seconds that defaults to 30.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import com.google.gson.annotations.SerializedName

class RecommendationConfigDTO(
    @SerializedName("suggestions")
    var suggestions: Suggestions? = null,
    @SerializedName("refresh_rate_in_seconds")
    var refreshRateInSeconds: Int = 30
) {
    /**
     * "supported" stays as text, not a Boolean; it is null when the key is absent.
     */
    class SongSuggestion(
        @SerializedName("supported")
        var supported: String? = null

    )

    class Suggestions(
        @SerializedName("songsuggestion")
        var songSuggestion: SongSuggestion? = null
    )
}
