/*
 * Handles callbacks from a Prebid BannerViewCustomMute for a PrebidBannerAd. On load it stores the
 * banner on the owner. Outside GAM Prebid rendering it also copies the bid response into the
 * partner bidder and fires its event before reporting the load. A failure clears the stored
 * banner, clicks are counted, and closing destroys the owner.
 */
package ads

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerViewCustomMute
import org.prebid.mobile.api.rendering.BannerViewCustomMuteListener
import org.prebid.mobile.eventhandlers.AdEvent

internal class PrebidBannerListener(
    private val owner: PrebidBannerAd,
    private val showOnLoad: Boolean,
    private val request: AdRequest,
) : BannerViewCustomMuteListener {
    override fun a(banner: BannerViewCustomMute) {
        LogUtils.d("PrebidBanner onAdLoaded")
        owner.banner = banner

        // Bid response and event are only tracked when not rendering through GAM
        if (!owner.isGamPrebidRendering()) {
            val bidder = owner.partnerInfo.value
            val bidResponse = banner.bidResponse
            LogUtils.d("updateBidResponse")
            bidder.bidResponse = bidResponse
            owner.partnerInfo.value.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        }
        // Reported in both rendering modes, after the banner is stored, so the owner already holds
        // it when the load completes.
        owner.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onAdFailed(error: AdException?) {
        LogUtils.d("PrebidBanner onAdFailed : ${error?.message}")
        owner.banner = null
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdClicked() {
        owner.updateReportNet(Metrics.Click)
    }

    override fun onAdClosed() {
        owner.destroy()
    }
}
