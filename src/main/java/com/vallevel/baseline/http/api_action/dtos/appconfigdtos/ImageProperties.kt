/*
 * Gson-mapped image settings: three size values plus a banner width percentage, each with a
 * default that is used when the JSON omits the key.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
data class ImageProperties(
    @SerializedName("large_size")
    var largeSize: Int = 144,
    @SerializedName("medium_size")
    var mediumSize: Int = 64,
    @SerializedName("small_size")
    var smallSize: Int = 32,
    @SerializedName("banner_width_percentage")
    var bannerWidthPercentage : Int = 50



)
