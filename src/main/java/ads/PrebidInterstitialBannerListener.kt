/*
 * Receives banner-view callbacks for a PrebidBannerInterstitialAd, storing the loaded view and bid
 * response and turning load, failure, click and close events into the ad's load, report and
 * destroy steps.
 */
package ads

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics
import admodel.PrebidMethod
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerViewCustomMute
import org.prebid.mobile.api.rendering.BannerViewCustomMuteListener
import org.prebid.mobile.eventhandlers.AdEvent

class PrebidInterstitialBannerListener(
    private val prebidInterstitialAd: PrebidBannerInterstitialAd,
    private val autoShow: Boolean,
    private val request: AdRequest
) : BannerViewCustomMuteListener {
    override fun a(bannerView: BannerViewCustomMute?) {

        // The load is accepted only when there is no delay or countDownTimeOut is still non-null;
        // otherwise the callback is ignored.
        if(prebidInterstitialAd.timeDelay <= 0L || prebidInterstitialAd.countDownTimeOut != null ) {
            prebidInterstitialAd.banner = bannerView
            // Updating response of Prebid
            if (prebidInterstitialAd.prebidConfig?.prebidMethod != PrebidMethod.GAM_PREBID_RENDERING) {
                LogUtils.d("updateBidResponse")
                prebidInterstitialAd.partnerInfo.bidResponse = bannerView?.bidResponse
                prebidInterstitialAd.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
            }
            prebidInterstitialAd.updateWhenAdLoaded(autoShow, request, false)
        }
    }

    override fun onAdFailed(exception: AdException?) {
        // Clearing the view keeps a failed load from being shown.
        prebidInterstitialAd. banner = null
        prebidInterstitialAd.updateWhenAdLoadFailed(request)
    }

    override fun onAdClicked() {
        prebidInterstitialAd.updateReportNet(Metrics.Click)
    }

    override fun onAdClosed() {
        // Closing the ad destroys it, so a new load is needed before the next show.
        prebidInterstitialAd.destroy()
    }
}
