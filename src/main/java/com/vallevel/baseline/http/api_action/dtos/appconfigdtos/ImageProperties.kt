package com.vallevel.baseline.http.api_action.dtos.appconfigdtos

import b.f.d.w.c_2

/**
 * Omitted constructor arguments fall back to 144, 64, 32 and 50 percent.
 */
data class ImageProperties(
    @c_2("large_size")
    var largeSize: Int = 144,
    @c_2("medium_size")
    var mediumSize: Int = 64,
    @c_2("small_size")
    var smallSize: Int = 32,
    @c_2("banner_width_percentage")
    var bannerWidthPercentage : Int = 50



)
