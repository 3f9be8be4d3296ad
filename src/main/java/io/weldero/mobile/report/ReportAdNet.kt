/*
 * Describes an ad model's reporting fields: network type, ad format, config id and index, prebid
 * bidder units, and an earning value scale.
 */
package io.weldero.mobile.report

import androidx.annotation.Keep

import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidPartnerUnit

@Keep
interface ReportAdNet : IAdModel {

    val typeNet: NetType

    val format: AdFormat

    val configId: String

    val configIndex: Long

    val listBidder: List<PrebidPartnerUnit>

    val earningValueScale: Double
}
