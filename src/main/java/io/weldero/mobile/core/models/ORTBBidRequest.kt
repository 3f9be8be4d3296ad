package io.weldero.mobile.core.models

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * @brief Bid request object.
 *
 * @param[app] App information object.
 * @param[publisher]  Publisher information object.
 * @param[bidFloor]  Minimum bid for this impression in CPM.
 * @param[tmax] maximum time in milliseconds to submit a bid to avoid timeout.
 * @param[at] Auction type. (1: first price, 2: second price plus).
 * @param[wlang] Array of allowed languages for creatives using ISO-639-1-alpha-2.
 * @param[ext] Container for multiple extensions information object.
 */
@Keep
data class ORTBBidRequest(
    var app: ORTBAppBidRequest,
    var publisher: ORTBPublisherBidRequest,
    var bidFloor: Int?,
    var tmax: Int,
    var at: Int,
    var wlang: List<String>,
    var ext: JSONObject?
)
