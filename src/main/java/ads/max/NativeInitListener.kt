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

class NativeInitListener(private val d: MaxNativeInterstitialAd,
                         private val context: Context,
                         val autoShow: Boolean,
                         private val adRequest: AdRequest

) : InitAdListener {
    /**
     * Runs after MAX init. The loader and its listeners must exist before either load path below
     * starts.
     */
    override fun onDone() {
        d.nativeLoader = MaxNativeAdLoader(d.adCode, context)
        d.nativeLoader?.setRevenueListener { ad -> reportRevenue(d, ad) }
        d.nativeLoader?.setNativeAdListener(NativeAdListener(d, autoShow, adRequest)
        )
        val bid = d.prebidConfig
        // The prebid path needs a bidder code. Without one it falls back to a direct MAX load.
        if (d.isPrebid() && bid?.partnerUnitIdBidderCode != null) {
            // The test flag swaps in a fixed demo id in place of the configured code.
            val bidNative = if (LogUtils.isNativePrebidTest) {
                "prebid-demo-banner-native-styles"
            } else {
                bid.partnerUnitIdBidderCode!!
            }
            val unit = CustomNativeAdUnit(bidNative, d.partnerInfo)
            d.partnerInfo.addNativeAssets(unit)
            d.prebidUnit = unit
            // requestAd fetches demand first and only then calls loadAd on the loader.
            d.requestAd(adRequest)
        } else {
            d.nativeLoader?.loadAd()
        }
        // Only non-prebid loads count a request here.
        if (!d.isPrebid()) {
            d.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        d.updateWhenAdLoadFailed(adRequest)
    }

    companion object {
        private fun reportRevenue(
            d: MaxNativeInterstitialAd,
            impressionData: MaxAd
        ) {
            val args = Bundle()
            // Revenue is reported in USD exactly as the ad gives it. The event bundle is sent
            // empty.
            d.updateReportNet(Metrics.Est_Earning, Earning(impressionData.revenue, "USD"))
            Utils.sendEventAdImpression(args)
        }
    }
}
