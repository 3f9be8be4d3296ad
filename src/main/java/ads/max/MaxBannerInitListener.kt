/*
 * Finishes a MAX banner load once the SDK has initialized. onDone builds the MaxAdView for the
 * owning MaxBannerAd, sizes it by the banner tag, attaches revenue and load listeners, and starts
 * loading. When the ad uses MAX prebid and has a partner unit code, a MediationBannerAdUnit
 * fetches demand first and loads the view in its callback. Otherwise the view loads at once. A
 * failed init is reported as a load failure.
 */
package ads.max

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

class MaxBannerInitListener(
    val ad: MaxBannerAd,
    val context: Context,
    val request: AdRequest,
    val showOnLoad: Boolean,
) : InitAdListener {

    companion object {
        fun reportImpression(ad: MaxBannerAd, impressionData: MaxAd) {
            val bundle = Bundle()
            // Records each impression's revenue as estimated earning in USD, then sends an
            // impression event with a new Bundle.
            ad.updateReportNet(Metrics.Est_Earning, Earning(impressionData.revenue, "USD"))
            Utils.sendEventAdImpression(bundle)
        }

        fun loadAdAfterDemand(ad: MaxBannerAd, result: FetchDemandResult) {
            // The fetch result is not read here, so the view is loaded whatever demand came back.
            // Nothing happens if maxAdView was cleared in the meantime.
            ad.maxAdView
                ?.loadAd()
        }
    }

    override fun onDone() {
        // Replaces any earlier view on the ad, and every step below configures this new instance.
        ad.maxAdView = MaxAdView(ad.adCode, context)
        // View height follows the banner size: Medium gives 250dp, Big gives 100dp, and anything
        // else gives 60dp. For example, 250dp at density 2.0 is 500px.
        var heightPx = 0
        val size = Utils.getBannerSize(request)
        when (size) {
            BannerAdRequest.AdTag.Medium -> {
                heightPx = AppLovinSdkUtils.dpToPx(context, 250)
            }

            BannerAdRequest.AdTag.Big -> {
                heightPx = AppLovinSdkUtils.dpToPx(context, 100)
            }

            else -> {
                heightPx = AppLovinSdkUtils.dpToPx(context, 60)
            }
        }
        // The width fills the parent and the height is the pixel value chosen above.
        ad.maxAdView?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        ad.maxAdView
            ?.setRevenueListener { reportImpression(ad, it) }
        ad.maxAdView
            ?.setListener(MaxBannerAdListener(ad, showOnLoad, request))
        val extra = ad.prebidConfig
        if (ad.isPrebid() && extra?.partnerUnitIdBidderCode != null) {
            // These !! assertions rest on the null check of the same config just above.
            val partnerUnitIdBidderCode = ad.prebidConfig!!.partnerUnitIdBidderCode!!
            // The callback gets the same view that loadAdAfterDemand later loads.
            val prebidListener = PrebidBannerCallback(ad, ad.maxAdView)
            val bannerSize = Utils.getBannerSize(request)
            var adSize: AdSize
            // The prebid slot follows the same size: 300x250, then 728x90, and 320x50 otherwise.
            when (bannerSize) {
                BannerAdRequest.AdTag.Medium -> {
                    adSize = AdSize(300, 250)
                }

                BannerAdRequest.AdTag.Big -> {
                    adSize = AdSize(728, 90)
                }

                else -> {
                    adSize = AdSize(320, 50)
                }
            }

            val unit = MediationBannerAdUnit(context, partnerUnitIdBidderCode, adSize, prebidListener)
            // Kept on the ad next to maxAdView, so the unit stays reachable after this listener
            // returns.
            ad.prebidAdUnit = unit
            unit.fetchDemand { result: FetchDemandResult ->
                loadAdAfterDemand(
                    ad,
                    result
                )
            }
        } else {
            ad.maxAdView
                ?.loadAd()
        }

        // Pa_Requests is counted here only for ads that are not prebid; this method does not count
        // it on the prebid path.
        if (!ad.isPrebid()) {
            ad.updateReportNet(Metrics.Pa_Requests)
        }

    }

    override fun onError(code: ErrorCode) {
        LogUtils.d("onError init");
        // An init failure ends this attempt as a load failure, and no view is created.
        ad.updateWhenAdLoadFailed(request)
    }
}
