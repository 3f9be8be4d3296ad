/*
 * Tracks one Prebid auction for a bidder: the winning partner code, the winning price and the
 * per-partner statuses kept in the shared PrebidConfig.partnerUnits list. reset clears that state
 * before a new auction, bidResponse is assigned from outside the class, and onAdEvent turns an ad
 * event plus that response into Win, Response or Fail statuses. getAdFormats and addNativeAssets
 * build request settings from the same config, and subclasses can override isTargetingEnabled to
 * take the winner from the response's targeting keys.
 */
package app.ads.config

import io.weldero.mobile.core.models.PrebidBidderStatus
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.models.PrebidPartnerUnit
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import java.util.EnumSet
import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.NativeAdUnit
import org.prebid.mobile.NativeDataAsset
import org.prebid.mobile.NativeImageAsset
import org.prebid.mobile.NativeTitleAsset
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.eventhandlers.AdEvent
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import admodel.AdAssetType
import admodel.ImageType
import admodel.PrebidMethod

open class PrebidBidder(val defaultId: String, val prebidConfig: PrebidConfig?) {
    /**
     * Starts as defaultId; onAdEvent may replace it with the winning partner, and setPartnerStatus
     * uses it as the key to find a partner unit.
     */
    open var bidderCode: String = defaultId
    /**
     * Set only on the no-ad-server path of onAdEvent as the winning price divided by 1000, e.g.
     * 2.5 becomes 0.0025, or 0.0 with no winning bid.
     */
    var winBidPrice: Double = 0.0
        private set
    /**
     * Without a config (ORTB) there is no ad server either. reset() recomputes this flag by a
     * different rule: blank appKeyIdMediation.
     */
    var noAdServer = (prebidConfig?.prebidMethod ?: PrebidMethod.NO_AD_SERVER) == PrebidMethod.NO_AD_SERVER
        private set
    /**
     * Exposed to Java as a plain field without accessors.
     */
    @JvmField
    var bidResponse: BidResponse? = null

    fun onAdEvent(event: AdEvent?) {
        LogUtils.d("updateStatus : $event")
        when (event) {
            // A no-fill switches this and later events to the no-ad-server path below until reset
            // recomputes the flag.
            AdEvent.NO_FILL -> noAdServer = true
            AdEvent.DISPLAYED -> {
                // These statuses are written for the bidderCode held before this call, since the
                // code is recomputed only further down.
                setPartnerStatus(PrebidBidderStatus.Response)
            }
            AdEvent.FAILED -> {
                setPartnerStatus(PrebidBidderStatus.Fail)
            }
            else -> Unit
        }
        LogUtils.d("prebidConfig : $prebidConfig")
        LogUtils.d("bidResponse : ${bidResponse?.responseJson}")
        if (noAdServer) {
            when (prebidConfig?.prebidMethod) {
                PrebidMethod.NO_AD_SERVER -> setPartnerStatus(PrebidBidderStatus.Fail)
                PrebidMethod.AD_SERVER_OVERRIDE, PrebidMethod.WINNER_GAME_SDK -> {
                    setPartnerStatus(PrebidBidderStatus.Response)
                }
                else -> Unit
            }
            // With targeting enabled the winner is the hb_bidder targeting value; otherwise
            // Utils.getWinningPartner decides, falling back to defaultId except in the native test
            // mode when the method is not NO_AD_SERVER.
            bidderCode = if (isTargetingEnabled()) {
                bidResponse?.winningBid?.prebid?.targeting?.get("hb_bidder") as? String ?: defaultId
            } else {
                Utils.getWinningPartner(bidResponse?.winningBid, prebidConfig) ?: if (LogUtils.isNativePrebidTest && prebidConfig?.prebidMethod != PrebidMethod.NO_AD_SERVER) "" else defaultId
            }
            winBidPrice = (bidResponse?.winningBid?.price ?: 0.0) / 1000
            LogUtils.d("bidSeat : $bidderCode")
            LogUtils.d("winningBid : ${bidResponse?.winningBid?.prebid?.targeting?.get("hb_bidder") as? String}")
            LogUtils.d("winBidPrice : $winBidPrice")
            // Marks the winner only if it is already in partnerUnits; unlike setPartnerStatus,
            // this never appends a unit.
            prebidConfig?.partnerUnits?.find { it.partnerUnitId == bidderCode }?.status = PrebidBidderStatus.Win
        } else if (event != AdEvent.FAILED) {
            // With an ad server and no failure, the current bidderCode is marked as the winner.
            setPartnerStatus(PrebidBidderStatus.Win)
        }
        // Each partner that placed a seat bid but did not win is marked Response; seats whose code
        // matches no partner unit are ignored.
        bidResponse?.seatbids?.forEach { seat ->
            prebidConfig?.partnerUnits?.find { it.bidderCode == seat.seat }?.let {
                if (it.status != PrebidBidderStatus.Win) {
                    it.status = PrebidBidderStatus.Response
                }
            }
        }
    }

    open fun isTargetingEnabled(): Boolean {
        return false
    }

    /**
     * Motion requests video only, the static types banner only, and any other type or a missing
     * config requests both.
     */
    fun getAdFormats(): EnumSet<AdUnitFormat> =
        when (prebidConfig?.typePrebid) {
            AdAssetType.Motion -> EnumSet.of(AdUnitFormat.VIDEO)
            AdAssetType.Display, AdAssetType.Single, AdAssetType.Carousel -> EnumSet.of(AdUnitFormat.BANNER)
            else -> EnumSet.of(AdUnitFormat.VIDEO, AdUnitFormat.BANNER)
        }

    fun reset() {
        prebidConfig?.partnerUnits?.forEach {
            it.status = PrebidBidderStatus.Unknown
        }
        // A null config counts as blank here, so reset turns noAdServer on.
        noAdServer = prebidConfig?.appKeyIdMediation.isNullOrBlank()
        bidderCode = defaultId
        bidResponse = null
    }

    fun setPartnerStatus(value: PrebidBidderStatus) {
        // Does nothing under NO_AD_SERVER or without a config; otherwise updates the unit whose
        // partnerUnitId equals bidderCode, or appends a new unit for bidderCode with this status.
        if (prebidConfig?.prebidMethod != PrebidMethod.NO_AD_SERVER) {
            prebidConfig?.partnerUnits?.find { it.partnerUnitId == bidderCode }?.let {
                it.status = value
            } ?: run {
                prebidConfig?.partnerUnits?.add(PrebidPartnerUnit(bidderCode, "", value))
            }
        }

    }

    fun addNativeAssets(nativeAdUnit: CustomNativeAdUnit) {
        // Without a config no assets are added to the unit.
        val prebidConfig = prebidConfig ?: return
        (nativeAdUnit as NativeAdUnit).apply {
            addAsset(NativeTitleAsset().apply {
                setRequired(true)
                setLength(prebidConfig.title)
            })
            // Each image mode adds one asset whose minimum and requested size are both its
            // minWidth and minHeight; modes of any other type add nothing.
            prebidConfig.listImageMode.forEach {
                if (it.type == ImageType.Icon)
                    addAsset(NativeImageAsset(it.minWidth, it.minHeight, it.minWidth, it.minHeight).apply {
                        imageType = NativeImageAsset.IMAGE_TYPE.ICON
                    })
                if (it.type == ImageType.Main)
                    addAsset(NativeImageAsset(it.minWidth, it.minHeight, it.minWidth, it.minHeight).apply {
                        imageType = NativeImageAsset.IMAGE_TYPE.MAIN
                    })
                if (it.type == ImageType.Custom)
                    addAsset(NativeImageAsset(it.minWidth, it.minHeight, it.minWidth, it.minHeight).apply {
                        imageType = NativeImageAsset.IMAGE_TYPE.CUSTOM
                    })
            }
            addAsset(NativeDataAsset().apply {
                dataType = NativeDataAsset.DATA_TYPE.CTATEXT
                // The CTA and sponsored assets are required only as the config says, while title
                // and description are always required.
                setRequired(prebidConfig.cta)
            })

            addAsset(NativeDataAsset().apply {
                dataType = NativeDataAsset.DATA_TYPE.DESC
                setRequired(true)
                len = prebidConfig.description
            })

            addAsset(NativeDataAsset().apply {
                dataType = NativeDataAsset.DATA_TYPE.SPONSORED
                setRequired(prebidConfig.sponsored)
            })

        }
    }
}
