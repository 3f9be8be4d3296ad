/*
 * Enumerates the metric names: clicks, inventories, viewability, earnings, requests, impressions,
 * errors and timings.
 */
package io.weldero.mobile.report

import androidx.annotation.Keep

@Keep
enum class Metrics {
    Click,

    Pa_Inventories,

    Viewability,

    Est_Earning,

    Requests,

    Pa_Requests,

    Impression,

    Loader_Error,

    Show_Error,

    Prebid_Request,

    Load_Time,

    Display_Time
}
