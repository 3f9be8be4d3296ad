/*
 * Builds the MREC-format MaxAdView for a MaxMrecInterstitialAd after SDK init. The view fills its
 * parent in both directions and has revenue reporting and MaxMrecAdListener attached. With MAX
 * prebid and a partner unit code, demand is fetched through the owner's fetchPrebidDemand for a
 * 300x250 slot; otherwise the view loads directly.
 */
package ads.max

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

/**
 * After SDK init, builds the MREC view that MaxMrecInterstitialAd shows full screen.
 */
class MaxMrecInitListener(
    val owner: MaxMrecInterstitialAd,
    val context: Context,
    val showOnLoad: Boolean,
    val request: AdRequest
) :
    InitAdListener {
    companion object {
        fun reportImpression(owner: MaxMrecInterstitialAd, impressionData: MaxAd) {
            val bundle = Bundle()
            // Records each impression's revenue as estimated earning in USD before the impression
            // event is sent.
            owner.updateReportNet(
                Metrics.Est_Earning,
                Earning(impressionData.revenue, "USD")
            )
            Utils.sendEventAdImpression(bundle)
        }
    }

    override fun onDone() {
        // The MREC format is passed explicitly here, unlike the banner listener, which uses the
        // two-argument constructor.
        owner.maxAdView = MaxAdView(owner.adCode, MaxAdFormat.MREC, context)
        owner.maxAdView?.layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        owner.maxAdView?.setRevenueListener {
            reportImpression(owner, it)
        }
        // Load callbacks go to MaxMrecAdListener, which is given showOnLoad and the request.
        owner.maxAdView?.setListener(MaxMrecAdListener(owner, showOnLoad, request))

        if (owner.isPrebid() && owner.prebidConfig?.partnerUnitIdBidderCode != null) {
            // On this path loading is left to fetchPrebidDemand, which receives the unit and the
            // request, so the view is not loaded here.
            owner.fetchPrebidDemand(
                request = request,
                unit = MediationBannerAdUnit(
                    context,
                    owner.prebidConfig!!.partnerUnitIdBidderCode!!,
                    AdSize(300, 250),
                    PrebidMrecCallback(owner, owner.maxAdView)
                )
            )
        } else {
            owner.maxAdView?.loadAd()
        }
        // Pa_Requests is counted only on the path that is not prebid.
        if (!owner.isPrebid()) {
            owner.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        // An init failure goes straight to the owner's load-failure handling, and no view is
        // created.
        owner.updateWhenAdLoadFailed(request)
    }
}
