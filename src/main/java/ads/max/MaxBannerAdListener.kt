/*
 * Relays MAX banner view callbacks to the owning MaxBannerAd. A load result is first reported to
 * the owner's partnerInfo tracker and then passed to the owner's loaded or failed handler with the
 * autoShow flag and request given at construction. Once the banner is displayed, refresh is
 * stopped on both the Prebid unit and the MAX view, and hiding it destroys the owner.
 */
package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.eventhandlers.AdEvent

class MaxBannerAdListener(private val owner: MaxBannerAd,
                          private val autoShow: Boolean,
                          private val adRequest: AdRequest
) : MaxAdViewAdListener {
    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdLoaded(ad: MaxAd) {
        LogUtils.d("onAdLoaded call show :${ad.networkName}")
        // A Prebid-won ad is reported as APP_EVENT_RECEIVED and any other network as LOADED, as
        // decided by Utils.isPrebid.
        if (Utils.isPrebid(ad)) {
            owner.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            owner.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        owner.updateWhenAdLoaded(
            autoShow,
            adRequest
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        LogUtils.d("onAdDisplayed")
        // Refresh is stopped on both layers so the displayed banner stays in place. The extra
        // parameter is set before stopAutoRefresh so that it is already on the view when the stop
        // is requested.
        owner.prebidAdUnit?.stopRefresh()
        owner.maxAdView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        owner.maxAdView?.stopAutoRefresh()
    }

    override fun onAdHidden(ad: MaxAd) {
        LogUtils.d("onAdHidden")
        owner.destroy()
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtils.d("onError ${error.message}")
        owner.partnerInfo.onAdEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(adRequest)
        // The view is destroyed, its listener detached and the reference dropped, so no later
        // callbacks reach this object. The next load needs a new view.
        owner.maxAdView?.destroy()
        owner.maxAdView?.setListener(null)
        owner.maxAdView = null
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        LogUtils.d("onAdDisplayFailed")
        // The show error is reported before the view is torn down, in the same order as the load
        // failure path.
        owner.updateWhenAdShowError(adRequest)
        owner.maxAdView?.destroy()
        owner.maxAdView?.setListener(null)
        owner.maxAdView = null
    }
}
