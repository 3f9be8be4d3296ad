/*
 * Handles the MAX view events of an MREC that is shown as a full-screen ad. Load outcomes go to
 * the owner's Prebid bidder tracker and then to the owner's state updates. Every update uses the
 * request and show flag given at construction. Both failure kinds tear the view down, so the owner
 * must build a new one before showing again.
 */
package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

/**
 * Load and display events of the MAX view owned by MaxMrecInterstitialAd.
 */
class MaxMrecAdListener(
    val owner: MaxMrecInterstitialAd,
    val showOnLoad: Boolean,
    val request: AdRequest
) :
    MaxAdViewAdListener {
    /**
     * Expand, collapse and hide do nothing here; hiding is reported by the full-screen activity
     * listener through updateWhenAdHide.
     */
    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdLoaded(ad: MaxAd) {
        // A prebid-filled load is reported as APP_EVENT_RECEIVED, any other fill as LOADED.
        if (Utils.isPrebid(ad)) {
            owner.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            owner.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        // The bidder is told first; then the owner's load update runs with the stored showOnLoad
        // flag.
        owner.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Pause auto refresh right away once the ad is on screen
        owner.maxAdView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        owner.maxAdView?.stopAutoRefresh()
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
        // Every click is counted.
        owner.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // The bidder sees FAILED before the owner's failure update runs, the same order as on
        // load.
        owner.partnerInfo.onAdEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(request)
        // The view is destroyed, its listener detached and the view dropped, so isReady fails
        // until a later loadAndShow builds a new view.
        owner.maxAdView?.destroy()
        owner.maxAdView?.setListener(null)
        owner.maxAdView = null
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Treated like a load failure: the view is destroyed and cleared, and a fresh one is
        // needed before the next show.
        owner.updateWhenAdShowError(request)
        owner.maxAdView?.destroy()
        owner.maxAdView?.setListener(null)
        owner.maxAdView = null
    }
}
