/*
 * Wraps an AppLovin MAX banner view as a BaseBannerAd. loadAndShow checks the show frequency and
 * banner size, draws a shimmer placeholder, then starts SDK init with a MaxBannerInitListener,
 * which creates maxAdView and starts the load. show attaches that view to the caller's container,
 * and whenever a container is given it also asks for a reload. maxAdView and prebidAdUnit are set
 * from outside by the init listener. destroy releases the view and clears it, so isAllowShow is
 * false until a new load creates one.
 */
package ads.max

import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.base.BaseBannerAd
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils
import app.ads.config.PrebidBidder
import admodel.PrebidMethod
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

class MaxBannerAd(
    id: String, adCode: String, appKeyId: String, timeDelay: Long, timeOut: Long, maxShow: Long, val prebidConfig: PrebidConfig?
) : BaseBannerAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Needs both a loaded state and permission to show. When either is missing, checkIndexShow
     * picks the error: SHOW_ERROR if the frequency count still allows a show, otherwise
     * REJECT_BY_FREQUENCY.
     */
    override fun show(request: AdRequest) {
        val view: ViewGroup? = request.view
        adShowedListener = request.adShowedListener
        if (this.isLoaded() && this.isAllowShow()) {

            if (view != null) {
                // Removes every child, including a shimmer placeholder added by loadAndShow, so
                // the banner does not stack on earlier views.
                view.removeAllViews()
            }

            if (view != null) {
                view.addView(this.maxAdView)
                this.addDebugView(request.context, view)
                this.updateWhenAdShowed(request)
            } else {
                this.adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        } else {
            this.callWhenError(
                this.adShowedListener, if (this.checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
        // Runs on every path that has a container, whether the ad was shown or rejected, so
        // reloadAd is requested even after an error.
        view?.let {
            this.reloadAd(it, request)
        }
    }

    override fun isAllowShow(): Boolean {
        // Adds a created maxAdView to the base checks. The view is null before init completes and
        // after destroy, and then show reports an error.
        return if (this.maxAdView != null && super.isAllowShow()) true else false
    }

    override fun loadAndShow(showOnLoad: Boolean, request: AdRequest) {
        if (this.checkIndexShow()) {
            // The Full banner size is not served by this class and is reported as a load failure
            // at once.
            if (Utils.getBannerSize(request) == BannerAdRequest.AdTag.Full) {
                this.updateWhenAdLoadFailed(request)
                return
            }

            val view: ViewGroup? = request.view
            val context: Context = request.context
            val adLoaderListener: AdLoaderListener? = request.adLoaderListener
            // When already loaded, onLoaded fires on both branches, and only showOnLoad also shows
            // the ad.
            if (this.isLoaded()) {
                if (showOnLoad) {
                    adLoaderListener?.onLoaded()
                    this.show(request)
                } else {
                    adLoaderListener?.onLoaded()
                }
            } else {
                if (view != null) {
                    this.loadShimmerLoading(
                        context, view, Utils.getColorCTA(request), Utils.getBackgroundResource(request), Utils.getBannerSize(request)
                    )
                }

                // The load goes on asynchronously: in MaxBannerInitListener.onDone on success, or
                // through updateWhenAdLoadFailed on an init error.
                SdkInitializer.initialize(context, NetType.MAX, this.appKeyId, MaxBannerInitListener(this, context, request, showOnLoad))
            }
        } else {
            this.updateWhenAdRejectFrequency(request)
        }
    }

    override fun getPartnerId(): String = partnerInfo.bidderCode

    override fun isPrebid(): Boolean {
        // Prebid applies only when the config names MAX as its method; a null config gives false.
        return if (this.prebidConfig?.prebidMethod == PrebidMethod.MAX) true else false
    }

    override fun destroy() {
        super.destroy()
        this.maxAdView?.destroy()
        // Cleared after destroy so later show calls fail isAllowShow instead of reusing a released
        // view.
        this.maxAdView = null
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("MAXBanner")

    /**
     * Built during construction from the constructor id and config; getPartnerId returns its
     * bidderCode.
     */
    val partnerInfo: PrebidBidder = PrebidBidder(id, prebidConfig)

    var maxAdView: MaxAdView? = null
    var prebidAdUnit: MediationBannerAdUnit? = null
}
