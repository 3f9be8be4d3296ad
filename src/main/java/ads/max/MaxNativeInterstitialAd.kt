/*
 * Loads a MAX native ad, optionally after a Prebid demand fetch under a time limit, and shows it
 * as a full-screen interstitial. loadAndShow checks frequency and readiness, then initializes the
 * SDK with MaxNativeInterstitialInitListener. requestAd runs the demand fetch on a single-thread
 * executor while a main-thread timer races it, and the shared requestDone flag lets only the first
 * of the two act. show binds the cached ad into a native view, styles it from the request and
 * hands it to FullScreenAdActivity.
 */
package ads.max

import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import app.ads.config.PrebidBidder
import admodel.PrebidMethod

import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode

class MaxNativeInterstitialAd(id: String,
                              adCode: String, appKeyId: String, timeDelay: Long,
                              timeOut: Long, maxShow: Long,
                              val prebidConfig: PrebidConfig?)
    : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Loader used both to start the load after demand and to render the cached ad in show. ad must
     * be non-null for isReady and is cleared by destroy.
     */
    var nativeLoader: MaxNativeAdLoader? = null
    var ad: MaxAd? = null
    /**
     * Set by whichever of onDemandFetched or onTimeout runs first, and the later one then returns
     * without reporting anything.
     */
    var requestDone = false
    var prebidUnit: CustomNativeAdUnit? = null
    val partnerInfo = PrebidBidder(id, prebidConfig)

    override fun show(adRequest: AdRequest) {
        adShowedListener = adRequest.adShowedListener
        val context = adRequest.context
        // If the frequency index still allows a show, the failure came from readiness or show
        // rules, so SHOW_ERROR is reported. Otherwise it is REJECT_BY_FREQUENCY.
        if (!isAllowShow() || !isReady()) {
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY,
            )
            return
        }
        if (ad == null) {
            callWhenError(
                adShowedListener,
                ErrorCode.LOADED_ERROR
            )
            return
        }
        val binder = MaxNativeAdViewBinder.Builder(R.layout.weldero_applovin_native_full)
            .setTitleTextViewId(R.id.ad_headline)
            .setBodyTextViewId(R.id.ad_body)
            .setAdvertiserTextViewId(R.id.ad_advertiser)
            .setIconImageViewId(R.id.ad_logo)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setCallToActionButtonId(R.id.ad_call_to_action)
            .build()
        val maxAdView = MaxNativeAdView(binder, context)
        // -1 means the request carries no CTA color, and likewise no background resource below.
        // Each tint is applied only if the view is found in the layout.
        if (Utils.getColorCTA(adRequest) != -1) {
            val actionButton = maxAdView.findViewById<Button>(R.id.ad_call_to_action)
            actionButton?.backgroundTintList =
                ColorStateList.valueOf(Utils.getColorCTA(adRequest))
            val tvAds = maxAdView.findViewById<TextView>(R.id.tv_ads)
            tvAds?.backgroundTintList =
                ColorStateList.valueOf(Utils.getColorCTA(adRequest))
        }
        if (Utils.getBackgroundResource(adRequest) != -1) {
            maxAdView.setBackgroundResource(Utils.getBackgroundResource(adRequest))
        }
        // Render fills the bound title, body, icon, media and button views before the view goes to
        // the full-screen activity.
        nativeLoader?.render(maxAdView, ad)
        FullScreenAdActivity.startFullAd(
            context,
            AdFormat.Interstitial,
            maxAdView,
            MaxNativeFullScreenListener(this, adRequest, context)
        )
    }

    override fun loadAndShow(autoShow: Boolean, adRequest: AdRequest) {
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest)
            return
        }
        val context = adRequest.context
        // An ad that is already loaded is reported ready without another SDK init.
        if (isReady()) {
            updateWhenAdReady(autoShow, adRequest, false)
            return
        }
        SdkInitializer.initialize(
            context,
            NetType.MAX,
            appKeyId,
            MaxNativeInterstitialInitListener(this, context, autoShow, adRequest)
        )
    }

    override fun getPartnerId(): String = partnerInfo.bidderCode

    override fun isPrebid(): Boolean {
        return prebidConfig?.prebidMethod == PrebidMethod.MAX
    }

    override fun isReady(): Boolean {
        // Without Prebid, readiness defers to the base class. With Prebid, the ad must be loaded
        // and no more than one hour old.
        return if (!isPrebid()) {
            ad != null && super.isReady()
        } else ad != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("MaxNativeFullScreen")

    override fun isAllowShow(): Boolean {
        // With Prebid, the show is allowed only if the frequency index permits, the ad has not
        // been shown yet and it was loaded within the last hour.
        return if (!isPrebid()) {
            isLoaded() && super.isAllowShow()
        } else {
            checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)
        }
    }

    override fun destroy() {
        super.destroy()
        ad = null
    }

    // Fetches prebid demand in the background and fails the load if it takes longer than timeDelay
    fun requestAd(adRequest: AdRequest) {
        // A new executor is created for each request, and either onTimeout or nothing shuts it
        // down.
        val executor = Executors.newSingleThreadExecutor()
        requestDone = false
        val startTime = System.currentTimeMillis()
        executor.execute { fetchDemand(this, startTime, adRequest) }
        // For example, with timeDelay 3000 the timer fires after 3 s. If demand has not returned
        // by then, the request fails. With timeDelay 0 no timer is posted, and only the fetch
        // callback ends the request.
        if (timeDelay > 0) {
            Handler(Looper.getMainLooper())
                .postDelayed(
                    { onTimeout(this, executor, adRequest) },
                    timeDelay
                )
        }
    }

    companion object {
        private fun onDemandFetched(
            startTime: Long,
            owner: MaxNativeInterstitialAd,
            adRequest: AdRequest,
            resultCode: ResultCode
        ) {
            val elapsedTime = System.currentTimeMillis() - startTime
            LogUtils.d("call elapsed :$elapsedTime")
            // If the timer already fired and failed the load, a late result is ignored.
            if (owner.requestDone) return
            owner.requestDone = true
            // A timeDelay of zero or less never fails on time.
            if (elapsedTime > owner.timeDelay && owner.timeDelay > 0) {
                owner.updateWhenAdLoadFailed(adRequest)
                return
            }
            // The MAX native load is started only when demand arrived within the limit. The result
            // code is not checked.
            owner.nativeLoader?.loadAd()
        }

        private fun fetchDemand(owner: MaxNativeInterstitialAd, startTime: Long, adRequest: AdRequest) {
            // Without a Prebid unit there is no callback, so the timeout is the only path that
            // completes the request.
            val prebidUnit = owner.prebidUnit ?: return
            prebidUnit.fetchDemand(
                owner.nativeLoader
            ) { resultCode -> onDemandFetched(startTime, owner, adRequest, resultCode) }
        }

        private fun onTimeout(
            owner: MaxNativeInterstitialAd,
            executor: ExecutorService,
            adRequest: AdRequest
        ) {
            // If the fetch already finished, the executor is shut down normally. Otherwise
            // shutdownNow interrupts the fetch and the load is reported failed.
            if (owner.requestDone || executor.isShutdown) {
                executor.shutdown()
                return
            }
            owner.requestDone = true
            executor.shutdownNow()
            owner.updateWhenAdLoadFailed(adRequest)
        }
    }
}
