package io.weldero.mobile.core.models

import androidx.annotation.Keep
import admodel.AdAssetType
import admodel.PrebidMethod
import admodel.PrebidNativeImageMode

/**
 *PrebidConfig Models of config the prebid
 *This class contain the config need runtime by view when bind the ad
 */

@Keep
data class PrebidConfig(
    var title: Int = -1,
    var description: Int = -1,
    var sponsored: Boolean = false,
    var cta: Boolean = true,
    var media: AdAssetType = AdAssetType.Other,
    var typePrebid: AdAssetType = AdAssetType.Other,
    val partnerUnits: MutableList<PrebidPartnerUnit> = mutableListOf(), // prebid partner
    val listImageMode: List<PrebidNativeImageMode> = emptyList(),
    val partnerUnitIdMediation: String? = null,
    val customFormatId : String? = null,
    val prebidMethod: PrebidMethod = PrebidMethod.NO_AD_SERVER,
    val appKeyIdMediation: String? = null,
    val partnerUnitIdBidderCode: String? = null
)
