/*
 * Loads a direct banner from content that travels with the ad and shows it in the view a request
 * supplies. loadAndShow has to run first. It checks frequency, puts up a shimmer placeholder, and
 * then either reports a failure when the content has no data or builds and binds bannerView before
 * reporting the ad loaded. show then checks allowance and readiness, swaps the container's
 * children for the banner, sets the body text and reports the show. It ends by passing the
 * container to reloadAd. destroy removes the banner's views later, on the main scope.
 */
package ad.banner

import android.widget.TextView

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseBannerAd
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils

import kotlinx.coroutines.launch

/**
 * Direct banner whose content arrives with it. isReady is true only after loadAndShow has built
 * bannerView, until it is shown.
 */
class BannerAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeOut: Long,
    maxShow: Long,
    delay: Long,
    val content: AdContent?,
) : BaseBannerAd(id, adCode, appKeyId, timeOut, maxShow, delay) {


    /**
     * Set only by loadAndShow and cleared by destroy, so isReady turns false after destroy.
     */
    var bannerView: BannerAdView? = null


    override fun isReady(): Boolean =
        bannerView != null && isLoaded()


    override fun show(adRequest: AdRequest) {


        val mainContainer = adRequest.view
        val context = adRequest.context
        adShowedListener = adRequest.adShowedListener

        // If either check fails, the else branch clears the container and reports an error.
        if (isAllowShow() && isReady()) {

            if (mainContainer != null) {
                val adContainer = bannerView?.adContainer
                if (adContainer != null) {

                    // Clears whatever mainContainer held before, so only the banner remains in it.
                    mainContainer.removeAllViews()
                    mainContainer.addView(adContainer)

                    // Set after the container is attached, because setBodyText reads
                    // mainContainer's width for test ads.
                    val body = adContainer.findViewById<TextView>(R.id.ad_body)

                    bannerView?.setBodyText(adRequest, body, mainContainer)

                    updateWhenAdShowed(adRequest)

                    // When a next load is allowed, a fresh default request is loaded right after
                    // showing.
                    if (adRequest.isAllowLoadNext) {
                        // The second argument is true only on the branch that starts a new load.
                        cacheListener?.onCacheChange(
                            null,
                            true
                        )
                        load(AdRequest(AdRequest.Builder(context)))
                    } else {
                        cacheListener?.onCacheChange(
                            null
                        )
                    }
                }else{
                    callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
                }


            } else {
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        } else {
            mainContainer?.removeAllViews()
            // A passing checkIndexShow means frequency was not the cause, so the error is a show
            // error; otherwise the error is a frequency rejection.
            callWhenError(adShowedListener, if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY)

        }

        // Runs on every path, success or error, as long as a container was supplied.
        mainContainer?.let {
            reloadAd(
                mainContainer,
                adRequest
            )
        }
    }

    /**
     * Uses the content's test-ad flag when data is present; otherwise the base class decides.
     */
    override fun isDisableAllowUpdateReport(): Boolean =
        content?.data?.isTestAd ?: super.isDisableAllowUpdateReport()


    override fun loadAndShow(autoShow: Boolean, adRequest: AdRequest) {
        if (checkIndexShow()) {

            val mainContainer = adRequest.view
            val context = adRequest.context

            // An already built banner is reported ready again without inflating a new view.
            if (isReady()) {
                updateWhenAdReady(autoShow, adRequest, false)
                return
            }


            mainContainer?.let {
                loadShimmerLoading(
                    context,
                    mainContainer,
                    Utils.getColorCTA(adRequest),
                    Utils.getBackgroundResource(adRequest),
                    Utils.getBannerSize(adRequest)
                )
            }

            val item = content?.data

            // A missing data payload fails the load after the shimmer has already been put up.
            if (item == null) {
                updateWhenAdLoadFailed(adRequest)
                return
            }

            bannerView = BannerAdView(
                this,
                adRequest.context,
                item
            )

            bannerView?.inflateAndBind(adRequest)

            updateWhenAdLoaded(autoShow, adRequest)

        } else {
            updateWhenAdRejectFrequency(adRequest)
        }
    }

    override fun destroy() {
        super.destroy()

        // super.destroy runs at once, but the view removal and the nulling of bannerView happen
        // later on the main scope.
        WeldeRoAd.scopeMain.launch {
            bannerView?.adContainer?.removeAllViews()
            bannerView = null
        }
    }
}
