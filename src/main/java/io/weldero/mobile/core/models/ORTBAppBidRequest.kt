/*
 * Holds the app fields for an OpenRTB bid request; coppa is the only nullable field.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
data class ORTBAppBidRequest(
    var appId: String,
    var appIdSeller: String,
    var name: String,
    var packageName: String,
    var storeurl: String,
    var cat: List<String>,
    var coppa: Int?
)
