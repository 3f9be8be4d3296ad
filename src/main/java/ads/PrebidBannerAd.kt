/*
 * Loads and shows a Prebid banner inside a caller-supplied container. loadAndShow picks a size
 * from the request, builds a CustomBannerView, or a BannerViewCustomMute with a
 * BannerEventForwarder when the config asks for GAM Prebid rendering, and then attaches a
 * PrebidBannerListener before bidding starts. show wraps the loaded banner in a centered row,
 * reports estimated earning when there is no ad server, and then always asks for a reload when a
 * container exists. The banner and the lazily created BannerBidder are shared by show,
 * getPartnerId and destroy, and destroy tears both down.
 */
package ads

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.AdValue
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.base.BaseBannerAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import admodel.AdAssetType
import admodel.PrebidMethod
import ortb.OrtbBannerAd
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.data.VideoPlacementType
import org.prebid.mobile.api.rendering.BannerViewCustomMute
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister

/**
 *  This class is used for the Prebid banner ad.
 **/

open class PrebidBannerAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    countDownTimeOut: Long,
    maxShowTime: Long,
    val prebidConfig: PrebidConfig?
) : BaseBannerAd(
    id = id,
    adCode = adCode,
    appKeyId = appKeyId,
    timeDelay = timeDelay,
    timeOut = countDownTimeOut,
    maxShow = maxShowTime
) {
    /**
     * Holds whichever view loadAndShow chose last; destroy sets it to null, which makes
     * isAllowShow false until the next load.
     */
    @JvmField
    var banner: BannerViewCustomMute? = null
    /**
     * Created on first access, using the config's partnerUnitIdMediation when present and the ad
     * id otherwise; getPartnerId, show and destroy all read the same instance.
     */
    @JvmField
    val partnerInfo: Lazy<BannerBidder> = lazy {
        createPartnerInfo(
            this,
            id
        )
    }
    final override fun show(request: AdRequest) {

        val containerView: ViewGroup? = request.view
        val act = request.context
        adShowedListener = request.adShowedListener
        // isAllowShow already requires isLoaded and a non-null banner, so inside this branch the
        // banner exists.
        if (isAllowShow() && isLoaded()) {
            if (containerView != null) {
                containerView.removeAllViews()
                // The wrapper row is the loaded size's height plus 5 dp (55 dp for 320x50), converted
                // to pixels for the activity's screen density.
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppLovinSdkUtils.dpToPx(act, (banner?.a?.sizes?.firstOrNull()?.height ?: 50) + 5)
                )

                val linearLayout = LinearLayout(act).apply {
                    gravity = Gravity.CENTER
                }

                linearLayout.layoutParams = layoutParams
                linearLayout.addView(banner)
                containerView.addView(linearLayout)

                // With no ad server there is no paid event, so the winning bid price is booked as
                // USD estimated earning at the moment of display.
                if (partnerInfo.value.noAdServer) {
                    partnerInfo.value.winBidPrice.let {
                        updateReportNet(
                            metrics = Metrics.Est_Earning,
                            earning = Earning(
                                value = it,
                                currency = "USD"
                            )
                        )
                    }
                }
                addDebugView(request.context, containerView)
                banner?.visibility = View.VISIBLE
                updateWhenAdShowed(request)
            } else {
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
            // The cache listener is told the cache is empty after the ad is used, even when no
            // container was given.
            cacheListener?.onCacheChange(null)
        } else {
            // A passing frequency check means the ad simply was not ready (SHOW_ERROR); a failing
            // one reports REJECT_BY_FREQUENCY.
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            containerView?.removeAllViews()
        }
        // Runs after every show attempt, successful or not, so a fresh ad is requested for the
        // same container whenever one exists.
        containerView?.let { reloadAd(it, request) }
    }

    final override fun loadAndShow(autoShow: Boolean, request: AdRequest) {
        // When the frequency check fails nothing is built and only the rejection is reported.
        if (checkIndexShow()) {

            // A Full tag has no banner size here, so it is reported as a load failure without
            // creating any view.
            if (Utils.getBannerSize(request) == BannerAdRequest.AdTag.Full) {
                updateWhenAdLoadFailed(request)
                return
            }
            val act = request.context
            val container = request.view
            // Medium maps to 300x250, Big to 728x90, and every other tag to 320x50.
            val adSize = when (Utils.getBannerSize(request)) {
                BannerAdRequest.AdTag.Medium -> {
                    AdSize(300, 250)
                }

                BannerAdRequest.AdTag.Big -> {
                    AdSize(728, 90)
                }

                else -> {
                    AdSize(320, 50)
                }
            }
            // The shimmer placeholder fills the container while bids load, styled from the
            // request's CTA color, background and tag.
            container?.let {
                loadShimmerLoading(
                    activity = act,
                    viewLayout = it,
                    colorCTA = Utils.getColorCTA(request),
                    backgroundResource = Utils.getBackgroundResource(request),
                    adTag = Utils.getBannerSize(request),

                    )
            }
            // Default view; it is replaced below only in the GAM rendering path.
            banner = CustomBannerView(
                act, adSize, this, adCode
            )
            /**
             *    Apply config prebid to banner
             **/
            prebidConfig?.apply {
                LogUtils.d("isPrebidOtherMethod ${isGamPrebidRendering()}")
                LogUtils.d("partnerUnitIdMediation ${this.partnerUnitIdMediation}")
                val partnerIdBidderCode = this.partnerUnitIdBidderCode
                // Both conditions are required; with a null partnerUnitIdBidderCode the
                // CustomBannerView is kept even under GAM rendering.
                if (isGamPrebidRendering() && partnerIdBidderCode != null) {
                    val listSize = arrayOf(adSize)
                    val bannerEventForwarder = BannerEventForwarder(
                        request.context,
                        partnerIdBidderCode,
                        this@PrebidBannerAd,
                        listSize
                    )
                    val bannerView = BannerViewCustomMute(
                        request.context,
                        adCode,
                        bannerEventForwarder
                    )
                    this@PrebidBannerAd.banner = bannerView
                    // The paid-event listener is wired only on the GAM path; the other path
                    // reports earning through the noAdServer branch in show.
                    this@PrebidBannerAd.banner?.setPaidEventListener { adValue ->
                        reportEarning(this@PrebidBannerAd,adValue)
                    }
                }
                // Applies to whichever banner was chosen above, so motion configs get an in-banner
                // video placement on either path.
                if (this@PrebidBannerAd.isVideoPrebid()) {
                    this@PrebidBannerAd.banner?.setVideoPlacementType(VideoPlacementType.IN_BANNER)
                }
            }


            // The listener, imp config and screen name are set after the final view is chosen, so
            // the replaced CustomBannerView never receives them.
            banner?.setBannerListener(PrebidBannerListener(this, autoShow, request))
            banner?.setImpOrtbConfig(buildImpOrtbConfig())
            banner?.setScreen(WeldeRoAd.resolveScreenName(request.context))
            // Start loading bids unless a load is already in progress
            banner?.let { bannerView ->
                val bidLoader = bannerView.e
                if (bidLoader == null) {
                    LogUtil.error("BannerViewCustomMute", "loadAd: Failed. BidLoader is not initialized.")
                    return
                }
                if (bannerView.i) {
                    LogUtil.debug("BannerViewCustomMute", "loadAd: Skipped. Loading is in progress.")
                    return
                }
                bidLoader.c()
            }

        } else {
            updateWhenAdRejectFrequency(request)
        }
    }

    /**
     * A null config counts as not video.
     */
    open fun isVideoPrebid(): Boolean = prebidConfig?.let { it.typePrebid == AdAssetType.Motion } ?: false


    /**
     * OrtbBannerAd subclasses reuse this loading code but report themselves as not Prebid.
     */
    override fun isPrebid() = this !is OrtbBannerAd

    /**
     * Subclasses return their own imp JSON; the null default is passed to setImpOrtbConfig
     * unchanged.
     */
    open fun buildImpOrtbConfig(): String? = null

    open fun isGamPrebidRendering() = prebidConfig?.let { it.prebidMethod == PrebidMethod.GAM_PREBID_RENDERING } ?: false


    final override fun getPartnerId(): String = partnerInfo.value.bidderCode


    final override fun isAllowShow(): Boolean = isLoaded() && banner != null && super.isAllowShow()

    override fun getCurrentClassFullName(): String {
       return Utils.changeClass("PrebidBanner")
    }

    /**
     * Runs the base teardown first, then releases the banner's internals, unregisters its plugin
     * listener by fingerprint, and only then clears the banner field and resets the bidder.
     */
    final override fun destroy() {
        super.destroy()
        banner?.apply {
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

        banner = null
        // Reading value here creates the bidder if it was never used before resetting it.
        partnerInfo.value.reset()
    }

    // Reports the paid event value as estimated earning
    private fun reportEarning(ad: PrebidBannerAd, adValue: AdValue) {
        ad.updateReportNet(
            Metrics.Est_Earning,
            Earning(Utils.toUnit(adValue.valueMicros) / 1E06, adValue.currencyCode)
        )
    }

    /**
     * The mediation unit id wins over defaultId whenever the config supplies it.
     */
    private fun createPartnerInfo(ad: PrebidBannerAd, defaultId: String) =
        BannerBidder(ad, ad.prebidConfig?.partnerUnitIdMediation ?: defaultId, ad.prebidConfig)

}
