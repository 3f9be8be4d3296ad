/*
 * Maps each MAX app-open callback onto the owner's lifecycle update. Hidden, load-failed and
 * display-failed callbacks all set owner.appOpenAd to null, so isReady becomes false.
 */
package ads.max

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.report.Metrics

/**
 * Forwards MAX app-open callbacks to MaxOpenAd. showOnLoad is passed through unchanged to
 * updateWhenAdLoaded.
 */
class MaxOpenAdListener(
    private val context: Context,
    private val owner: MaxOpenAd,
    private val request: AdRequest,
    private val showOnLoad: Boolean,
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        // The third argument is always true for app-open loads.
        owner.updateWhenAdLoaded(showOnLoad, request, true)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.updateWhenAdShowed(request)
        owner.showLogForAdmin(context)
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.appOpenAd = null
        owner.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        owner.appOpenAd = null
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.appOpenAd = null
        // Reports to the owner's current adShowedListener, not a listener taken from request.
        owner.callWhenError(owner.adShowedListener, ErrorCode.SHOW_ERROR)
    }
}
