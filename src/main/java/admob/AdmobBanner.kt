/*
 * Loads an AdMob banner into an AdView and later attaches it to a caller's view group, optionally
 * routing the load through Prebid mediation. loadAndShow picks the unit id, extras and size, then
 * builds a new AdView with an AdmobBannerListener. It either loads the AdView directly or first
 * fetches Prebid demand and loads inside that callback. The listener reports load, failure, click
 * and close back into this class and writes the shared adView and adLoaded fields. show attaches
 * the already loaded adView only when the frequency and load checks pass, and then starts a reload
 * whenever a view group was given.
 */
package admob

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.ads.config.PrebidBidder
import admodel.PrebidMethod
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.base.BaseBannerAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.admob.PrebidBannerAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

class AdmobBanner(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseBannerAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * Receives load and fail events from the listener; its bidderCode is the partner id returned
     * by getPartnerId.
     */
    @JvmField
    val partnerHelper = PrebidBidder(id, prebidConfig)
    /**
     * Replaced on every loadAndShow after the old instance is destroyed, and set to null by
     * destroy or by a failed load, which makes isAllowShow false.
     */
    var adView: AdView? = null
    // set once the first onAdLoaded is handled, so later duplicate callbacks are ignored
    var adLoaded = false
    /**
     * Set only on the Prebid path; show stops its refresh once the banner is attached.
     */
    var mediationUnit: MediationBannerAdUnit? = null

    override fun show(request: io.weldero.mobile.core.base.AdRequest) {
        val startTimeMillis = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobBanner show start")
        val viewGroup = request.view
        adShowedListener = request.adShowedListener
        // Both gates must pass, and isAllowShow also requires a non-null adView.
        if (isAllowShow() && isLoaded()) {
            if (viewGroup != null) {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
                addDebugView(request.context, viewGroup)
                adView?.visibility = View.VISIBLE
                mediationUnit?.stopRefresh()
                LogUtils.d("[Perf] AdmobBanner show completed in ${System.currentTimeMillis() - startTimeMillis} ms")
                updateWhenAdShowed(request)
            } else
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            // Called with null after every attempt that passed the gates, whether or not a view
            // group was present.
            cacheListener?.onCacheChange(null)
        } else {
            // If checkIndexShow still passes, the failure is reported as a show error; otherwise
            // it is reported as a frequency rejection.
            callWhenError(
                adShowedListener, if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            viewGroup?.removeAllViews()
        }
        // A reload is requested after both success and failure, but only when the request carried
        // a view group.
        viewGroup?.let { reloadAd(it, request) }
    }

    override fun loadAndShow(refresh: Boolean, request: io.weldero.mobile.core.base.AdRequest) {
        val startTimeMillis = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobBanner loadAndShow start")
        if (checkIndexShow()) {
            // Reset so that the first onAdLoaded of the new view is handled rather than ignored as
            // a duplicate.
            adLoaded = false
            // A Full-size request is reported as a load failure at once, and nothing is loaded.
            if (Utils.getBannerSize(request) == BannerAdRequest.AdTag.Full) {
                updateWhenAdLoadFailed(request)
                return
            }
            val context: Context = request.context

            val viewGroup = request.view
            if (viewGroup != null) {
                // A shimmer placeholder fills the container until the listener reports the result.
                loadShimmerLoading(
                    context,
                    viewGroup,
                    Utils.getColorCTA(request),
                    Utils.getBackgroundResource(request),
                    Utils.getBannerSize(request)
                )
            }
            // Filled only for collapsible requests and passed as network extras to the adapter
            // class that isPrebid selects.
            val extras = Bundle()
            val currentUnit = run {
                // In debug builds a fixed unit id replaces adCode.
                if (LogUtils.isDebug()) "ca-app-pub-3940256099942544/9214589741"
                else this@AdmobBanner.adCode
            }
            val adUnitId = run {
                // A collapsible request with a position adds the "collapsible" extra and in debug
                // uses a different fixed unit id; every other case falls back to currentUnit.
                if (request is BannerAdRequest && request.tag == BannerAdRequest.AdTag.Collapsible && request.adPosition != null) {
                    request.adPosition?.let {
                        extras.putString("collapsible", it.position)
                    }
                    if (LogUtils.isDebug()) "ca-app-pub-3940256099942544/2014213617"
                    else this@AdmobBanner.adCode
                } else currentUnit
            }
            val adRequest: AdRequest =
                if (isPrebid())
                    AdRequest.Builder().addNetworkExtrasBundle(PrebidBannerAdapter::class.java, extras).build()
                else AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            val bannerAdSize: BannerAdRequest.AdTag = Utils.getBannerSize(request)
            //Init Ads
            @Suppress("DEPRECATION")
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            // Width in dp, e.g. 1080 px at density 2.75 gives 392.7, which is truncated to 392 for
            // the anchored adaptive size.
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()
            val adSize = when (bannerAdSize) {
                BannerAdRequest.AdTag.Full -> {
                    AdSize.LARGE_BANNER
                }

                BannerAdRequest.AdTag.Collapsible -> {
                    AdSize.MEDIUM_RECTANGLE
                }

                else -> {
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
                }
            }
            // Destroying the previous view first keeps one live AdView per banner.
            adView?.destroy()
            adView = AdView(context)
            adView?.adUnitId = adUnitId
            adView?.setAdSize(adSize)
            LogUtils.d("admob banner load with id: $id ")

            // The listener captures this load's start time, refresh flag and request for its
            // timing and reports.
            adView?.adListener =
                AdmobBannerListener(this, startTimeMillis, refresh, request)
            val partnerUnitIdBidderCode = prebidConfig?.partnerUnitIdBidderCode
            // The Prebid path needs both the ADMOB method and a partner unit id; otherwise the
            // AdMob request is loaded directly.
            if (isPrebid() && partnerUnitIdBidderCode != null) {
                LogUtils.d("partnerUnitIdBidderCode : $partnerUnitIdBidderCode")
                val eventHandler = AdMobBannerBidUtils(extras, this, adView)
                // The Prebid size depends only on the tag and ignores the adaptive width computed
                // above.
                val prebidAdSize = when (Utils.getBannerSize(request)) {
                    BannerAdRequest.AdTag.Full -> {
                        org.prebid.mobile.AdSize(728, 90)
                    }

                    BannerAdRequest.AdTag.Collapsible -> {
                        org.prebid.mobile.AdSize(300, 250)
                    }

                    else -> {
                        org.prebid.mobile.AdSize(320, 50)
                    }
                }
                mediationUnit = MediationBannerAdUnit(
                    context,
                    partnerUnitIdBidderCode,
                    prebidAdSize,
                    eventHandler
                )
                // The AdMob load waits until the demand fetch finishes and runs whatever the
                // result is, because the result is not inspected.
                mediationUnit?.fetchDemand { result: FetchDemandResult ->
                    LogUtils.d("admob banner loadAd config id :" + prebidConfig?.partnerUnitIdBidderCode)
                    adView?.loadAd(adRequest)
                }
            } else {
                LogMessages.logMessage("admob banner loadAd id :", adUnitId, LogUtils)
                adView?.loadAd(adRequest)
            }
            // The request metric is counted here only for non-Prebid loads.
            if (!isPrebid()) updateReportNet(Metrics.Pa_Requests)
            adView?.setOnPaidEventListener { adValue ->
                val value = Utils.toUnit(adValue.valueMicros) / 1000000.0
                updateReportNet(
                    Metrics.Est_Earning,
                    Earning(value, adValue.currencyCode)
                )
            }
        } else {
            updateWhenAdRejectFrequency(request)
        }
    }

    override fun getCurrentClassFullName(): String = run { Utils.changeClass("AdmobBanner") }

    override fun getPartnerId(): String = run { partnerHelper.bidderCode }

    /**
     * True only when a config is present and its method is ADMOB, so a null config means a plain
     * AdMob load.
     */
    override fun isPrebid(): Boolean {
        return prebidConfig?.prebidMethod == PrebidMethod.ADMOB
    }


    /**
     * Base cleanup runs first, then the view is destroyed and released, so isAllowShow stays false
     * until the next loadAndShow.
     */
    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

    override fun isAllowShow(): Boolean = run { adView != null && super.isAllowShow() }
}
