/*
 * Runs after MAX SDK initialization for a native slot: puts a MaxNativeAdLoader on the slot,
 * attaches the revenue listener and MaxNativeListener, shows a loading placeholder, then starts
 * the load. The placeholder depends on the request's native size and is skipped when container is
 * null. When the slot is in Prebid mode with a partner unit code, demand is fetched through a
 * CustomNativeAdUnit and the load starts from its callback; otherwise loadAd runs at once.
 * Pa_Requests is counted only outside Prebid mode.
 */
package ads.max

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.CustomNativeAdUnit

class MaxNativeInitListener(
    private val nativeAd: MaxNativeAdSlot,
    private val context: Context,
    private val container: ViewGroup?,
    private val request: AdRequest,
    private val showOnLoad: Boolean
) : InitAdListener {
    override fun onDone() {
        // Kept on the slot so MaxNativeListener can destroy replaced ads through the same loader.
        nativeAd.nativeLoader = MaxNativeAdLoader(nativeAd.adCode, context)
        nativeAd.nativeLoader?.setRevenueListener {
            reportRevenue(nativeAd, it)
        }
        nativeAd.nativeLoader?.setNativeAdListener(MaxNativeListener(nativeAd, showOnLoad, request))
        container?.also {
            // Full, Medium and Big get their own shimmer layouts, Custom uses the caller's view,
            // and any other size gets the small shimmer.
            when (Utils.getNativeSize(request)) {
                NativeAdRequest.Type.Full -> {
                    nativeAd.loadShimmerNative(
                        context, container, R.layout.weldero_shimmer_native_full,
                        Utils.getColorCTA(request), Utils.getBackgroundResource(request)
                    )
                }
                NativeAdRequest.Type.Medium -> {
                    nativeAd.loadShimmerNative(
                        context, container, R.layout.weldero_shimmer_native_medium,
                        Utils.getColorCTA(request), Utils.getBackgroundResource(request)
                    )
                }
                NativeAdRequest.Type.Big -> {
                    nativeAd.loadShimmerNative(
                        context, container, R.layout.weldero_shimmer_native_big,
                        Utils.getColorCTA(request), Utils.getBackgroundResource(request)
                    )
                }
                NativeAdRequest.Type.Custom -> {
                    // Custom uses the caller's loadingView from the NativeAdRequest binder.
                    // Without one, no placeholder appears.
                    if (request is NativeAdRequest) {
                        request.nativeAdViewBinder?.loadingView?.also { view ->
                            nativeAd.loadLoadingView(view, container)
                        }
                    }
                }
                else -> {
                    // Any size not matched above falls back to the small shimmer layout.
                    nativeAd.loadShimmerNative(
                        context, container, R.layout.weldero_shimmer_native_small,
                        Utils.getColorCTA(request), Utils.getBackgroundResource(request)
                    )
                }
            }
        }
        val prebidUnitAds = nativeAd.prebidConfig?.partnerUnitIdBidderCode
        if (nativeAd.isPrebid() && prebidUnitAds != null) {
            // When the test flag is set, a fixed demo unit id replaces the configured one.
            val customNativeAdUnit = CustomNativeAdUnit(
                if (LogUtils.isNativePrebidTest) {
                    "prebid-demo-banner-native-styles"
                } else {
                    prebidUnitAds
                },
                nativeAd.prebidBidder
            )
            // Assets are added before fetchDemand so the bid request carries them.
            nativeAd.prebidBidder.addNativeAssets(customNativeAdUnit)
            // The fetch result is ignored; loadAd runs in the callback whatever the outcome.
            customNativeAdUnit.fetchDemand(nativeAd.nativeLoader) { _ ->
                nativeAd.nativeLoader?.loadAd()
            }
        } else {
            nativeAd.nativeLoader?.loadAd()
        }
        if (!nativeAd.isPrebid()) {
            nativeAd.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        // An SDK init failure is reported as a load failure for this request.
        nativeAd.updateWhenAdLoadFailed(request)
    }

    companion object {
        /**
         * Same as the interstitial version: revenue goes out as Est_Earning in USD, then an
         * impression event with an empty Bundle.
         */
        private fun reportRevenue(nativeAd: MaxNativeAdSlot, impressionData: MaxAd) {
            val bundle = Bundle()
            nativeAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(
                    impressionData.revenue, "USD"
                )
            )
            Utils.sendEventAdImpression(bundle)
        }
    }
}
