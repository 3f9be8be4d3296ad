/*
 * Holds a partner unit id, bidder code and mutable status, initially Unknown.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
data class PrebidPartnerUnit(
    val partnerUnitId: String,
    val bidderCode: String,
    var status: PrebidBidderStatus = PrebidBidderStatus.Unknown
)
