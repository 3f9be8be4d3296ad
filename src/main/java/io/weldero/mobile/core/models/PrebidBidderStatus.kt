package io.weldero.mobile.core.models

import androidx.annotation.Keep

/**
 *@Brief Enum hold status call server of Bidder
 *@value - Response: Response of call to server
 *@value -Win: Win prebid
 *@value - Fail: Request timeout cause error
 *@value - Unknown: that means sdk init bid but haven't value bid
 */

@Keep
enum class PrebidBidderStatus (val value: String) {
    Response("response"),
    Win("win"),
    /**
     * The string is "failed", so it does not match the lowercased enum name.
     */
    Fail("failed"),
    Unknown("unknown")
}
