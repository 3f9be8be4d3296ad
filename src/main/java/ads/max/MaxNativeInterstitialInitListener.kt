/*
 * Runs once MAX has initialized for a native interstitial. It builds the owner's native loader and
 * attaches revenue and load listeners. It then either sets up a Prebid native unit and lets the
 * owner request the ad, or loads the loader directly. Init errors become load failures, and every
 * impression's revenue is recorded as estimated earning together with an ad impression event.
 */
package ads.max

import android.content.Context
import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.CustomNativeAdUnit

class MaxNativeInterstitialInitListener(private val owner: MaxNativeInterstitialAd,
                         private val context: Context,
                         val autoShow: Boolean,
                         private val adRequest: AdRequest

) : InitAdListener {
    /**
     * Runs after MAX init. The loader and its listeners must exist before either load path below
     * starts.
     */
    override fun onDone() {
        // Every onDone creates a new loader for the owner's adCode, replacing any earlier one.
        owner.nativeLoader = MaxNativeAdLoader(owner.adCode, context)
        owner.nativeLoader?.setRevenueListener { ad -> reportRevenue(owner, ad) }
        owner.nativeLoader?.setNativeAdListener(MaxNativeInterstitialListener(owner, autoShow, adRequest)
        )
        val bid = owner.prebidConfig
        // The prebid path needs a bidder code. Without one it falls back to a direct MAX load.
        if (owner.isPrebid() && bid?.partnerUnitIdBidderCode != null) {
            // The test flag swaps in a fixed demo id in place of the configured code.
            val bidNative = if (LogUtils.isNativePrebidTest) {
                "prebid-demo-banner-native-styles"
            } else {
                bid.partnerUnitIdBidderCode!!
            }
            // The unit is tied to partnerInfo, and that bidder's native assets are added to it
            // before it is stored on the owner.
            val unit = CustomNativeAdUnit(bidNative, owner.partnerInfo)
            owner.partnerInfo.addNativeAssets(unit)
            owner.prebidUnit = unit
            // requestAd fetches demand first and only then calls loadAd on the loader.
            owner.requestAd(adRequest)
        } else {
            owner.nativeLoader?.loadAd()
        }
        // Only non-prebid loads count a request here.
        if (!owner.isPrebid()) {
            // A prebid config that lacks a bidder code still loads directly above, but counts no
            // request here.
            owner.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        // On init failure no loader is created; the owner only receives a load failure.
        owner.updateWhenAdLoadFailed(adRequest)
    }

    companion object {
        private fun reportRevenue(
            owner: MaxNativeInterstitialAd,
            impressionData: MaxAd
        ) {
            val args = Bundle()
            // Revenue is reported in USD exactly as the ad gives it. The event bundle is sent
            // empty.
            owner.updateReportNet(Metrics.Est_Earning, Earning(impressionData.revenue, "USD"))
            Utils.sendEventAdImpression(args)
        }
    }
}
