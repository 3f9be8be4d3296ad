/*
 * Shows a Prebid banner as an interstitial. loadAndShow builds a 300x250 BannerViewCustomMute,
 * swaps it under GAM rendering for one wired to a BannerRelayHandler, attaches
 * PrebidInterstitialBannerListener and starts the view's bid loader. show later wraps the loaded
 * view in a centred container and opens it in FullScreenAdActivity. The two calls share state
 * through the banner field, the base class's loaded flag and load time, and the frequency index.
 * destroy tears down the base class, releases the view's inner objects, clears banner and resets
 * partnerInfo, so another loadAndShow is needed before the next show.
 */
package ads

import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdValue
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import admodel.AdAssetType
import admodel.PrebidMethod
import app.ads.config.PrebidBidder
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.data.VideoPlacementType
import org.prebid.mobile.api.rendering.BannerViewCustomMute
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister

/**
 * countDownTimeOut and maxShowTime reach the base class as timeOut and maxShow. prebidConfig may
 * be null, and then every config-driven branch in loadAndShow is skipped.
 */
class PrebidBannerInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    countDownTimeOut: Long,
    maxShowTime: Long,
    val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(
    id = id,
    adCode = adCode,
    appKeyId = appKeyId,
    timeDelay = timeDelay,
    timeOut = countDownTimeOut,
    maxShow = maxShowTime
) {
    /**
     * Null before the first load and after destroy; show, isAllowShow and destroy act on the view
     * only when it is set.
     */
    @JvmField
    var banner: BannerViewCustomMute? = null
    /**
     * Created eagerly. It is keyed by the mediation unit id when set, otherwise by the ad id.
     */
    @JvmField
    val partnerInfo = PrebidBidder(
        defaultId = prebidConfig?.partnerUnitIdMediation ?: id, prebidConfig = prebidConfig
    )

    override fun show(request: AdRequest) {
        // Stored before the checks so that both a started show and an error reach the listener of
        // this request.
        adShowedListener = request.adShowedListener
        // isReady rejects ads loaded more than one hour ago, so stale loads are never shown.
        if (isAllowShow() && isReady()) {
            val act = request.context
            // The view is wrapped, centred, in a full-width container and shown in the full-screen
            // activity. When banner is null nothing is started.
            banner?.let { ad ->
                val container = FrameLayout(act)
                container.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                val adParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                )
                adParams.gravity = Gravity.CENTER
                container.addView(ad, adParams)
                // PrebidFullScreenListener receives this ad, the request and the context the
                // activity was started from.
                FullScreenAdActivity.startFullAd(activity = act,
                    adFormat = AdFormat.Interstitial,
                    adView = container,
                    listener = PrebidFullScreenListener(this, request, act)
                )
            }
            cacheListener?.onCacheChange(null)
        } else {
            // Example: an ad still inside its frequency allowance but already shown, or loaded
            // over an hour ago, fails with SHOW_ERROR.
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
    }

    /**
     * Building and bidding happen only when the frequency index allows a show and no ready ad
     * exists; each such load assigns a fresh view to banner.
     */
    override fun loadAndShow(autoShow: Boolean, request: AdRequest) {
        if (checkIndexShow()) {
            // A ready ad is reused instead of being reloaded.
            if (!isReady()) {
                val context = request.context
                // Interstitial content is always requested at 300x250.
                banner = BannerViewCustomMute(
                    context,
                    adCode,
                    AdSize(300, 250)
                )
                prebidConfig?.apply {
                    // Only GAM rendering swaps the view and attaches a paid event listener; other
                    // methods keep the plain 300x250 view.
                    if (this.prebidMethod == PrebidMethod.GAM_PREBID_RENDERING) {
                        // Only with a bidder unit id is the view replaced by one that forwards
                        // events to the partner unit.
                        this.partnerUnitIdBidderCode?.run {
                            val adSize = AdSize(300, 250)
                            val listSize = arrayOf(adSize)
                            // Inside run, this is the bidder unit id string. The forwarder also
                            // gets the ad itself and a one-entry size list matching the 300x250
                            // request.
                            val bannerEventForwarder = BannerRelayHandler(
                                request.context,
                                this,
                                this@PrebidBannerInterstitialAd,
                                listSize
                            )
                            // No AdSize is passed here; the forwarder carries the 300x250 list.
                            val bannerView = BannerViewCustomMute(
                                request.context, adCode, bannerEventForwarder
                            )
                            this@PrebidBannerInterstitialAd.banner = bannerView
                        }
                        // Attached in the GAM path even when no bidder unit id replaced the view.
                        this@PrebidBannerInterstitialAd.banner?.setPaidEventListener { adValue ->
                            reportEarning(this@PrebidBannerInterstitialAd, adValue)
                        }
                    }
                    // Runs after any replacement, so the placement type applies to the final view.
                    if (this.typePrebid == AdAssetType.Motion) {
                        this@PrebidBannerInterstitialAd.banner?.setVideoPlacementType(VideoPlacementType.IN_BANNER)
                    }
                }

                // The listener is set only after the final view is chosen, so it never lands on a
                // discarded instance.
                banner?.setBannerListener(
                    PrebidInterstitialBannerListener(
                        this, autoShow, request
                    )
                )

                // The countdown starts before bids are requested, and only for a positive delay.
                if (timeDelay > 0) callCountDownTask(timeDelay, request)
                // The screen name is resolved from the request's context before bidding starts.
                banner?.setScreen(WeldeRoAd.resolveScreenName(request.context))
                // Start loading bids unless a load is already in progress
                banner?.let { bannerView ->
                    val bidLoader = bannerView.e
                    if (bidLoader == null) {
                        LogUtil.error("BannerViewCustomMute", "loadAd: Failed. BidLoader is not initialized.")
                        // Returns without any failure callback.
                        return
                    }
                    if (bannerView.i) {
                        LogUtil.debug("BannerViewCustomMute", "loadAd: Skipped. Loading is in progress.")
                        return
                    }
                    bidLoader.c()
                }
            } else {
                // A ready ad skips loading entirely; autoShow is passed through unchanged.
                updateWhenAdReady(autoShow, request)
            }
        } else {
            // Frequency rejection is reported with isRefresh set to false: no container refresh.
            updateWhenAdRejectFrequency(request, isRefresh = false)
        }
    }

    /**
     * Example: an ad loaded 59 minutes ago is ready. At 61 minutes
     * wasLoadTimeLessThanNHoursAgo(1L) fails, and the ad is neither ready nor showable.
     */
    override fun isReady(): Boolean = isLoaded() && wasLoadTimeLessThanNHoursAgo(1L)

    /**
     * Also rejects an ad that has already been shown or whose view was cleared.
     */
    override fun isAllowShow(): Boolean =
        checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1L) && banner != null

    /**
     * Reports the bidder code held by partnerInfo.
     */
    override fun getPartnerId(): String = partnerInfo.bidderCode
    override fun isPrebid() = true
    /**
     * The reported class name comes from Utils.changeClass with a fixed label, not from this
     * class's own name.
     */
    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("PrebidBannerFullScreen")
    }

    /**
     * The base class is torn down first. The partner state is reset last, after the view is
     * released and banner is cleared.
     */
    override fun destroy() {
        super.destroy()
        banner?.apply {
            // The view's inner objects are destroyed and their references nulled in this order
            // before the view itself is dropped below.
            b?.destroy()
            // Stop and release the bid loader
            e?.apply {
                LogUtil.debug("CustomBidLoader", "Cancel refresh timer")
                g.cancelRefreshTimer()
                g.destroy()
                b?.destroy()
                d = null
                e = null
            }
            d?.destroy()
            p = null
            // Unregister event from Plugin Manager
            PrebidMobilePluginRegister.getInstance().unregisterEventListener(
                a.fingerprint
            )
            g.unregister()
        }

        // After this, isAllowShow fails and the next loadAndShow builds a new view.
        banner = null
        partnerInfo.reset()
    }

    // Reports the paid event value as estimated earning
    private fun reportEarning(ad: PrebidBannerInterstitialAd, adValue: AdValue) {
        // Utils.toUnit's result is divided by 1E06 and paired with the paid event's currency code.
        // This method is registered only in the GAM rendering path.
        ad.updateReportNet(
            Metrics.Est_Earning,
            Earning(Utils.toUnit(adValue.valueMicros) / 1E06, adValue.currencyCode)
        )
    }


}
