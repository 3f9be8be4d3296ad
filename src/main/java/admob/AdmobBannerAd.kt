/*
 * Shows a medium-rectangle AdMob banner as a full-screen interstitial, loading it either directly
 * or after a Prebid demand fetch. loadAndShow builds the AdRequest and a fresh AdView. Under
 * Prebid, loadWithPrebid runs the fetch on a single-thread executor while a main-looper timer
 * races it. The synchronized companion handlers share the loadHandled flag, so only the first of
 * the two acts. show then hands the loaded AdView to FullScreenAdActivity, and results go back
 * through the base class update methods.
 */
package admob

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import io.weldero.mobile.core.base.AdRequest as WeldeRoAdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.admob.PrebidBannerAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.ads.config.PrebidBidder
import admodel.PrebidMethod

class AdmobBannerAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Replaced on each load that gets past the frequency and ready checks, and the previous view
     * is destroyed first. It is null after destroy, and isReady needs it to be non-null.
     */
    @JvmField
    var adView: AdView? = null

    // Set once either the demand fetch result or the load timeout has been handled
    var loadHandled = false
    /**
     * Built from id and prebidConfig. getPartnerId returns its bidderCode.
     */
    @JvmField
    val partnerInfo = PrebidBidder(id, prebidConfig)
    companion object {

        // Synchronized on the companion, so this and onLoadTimeout cannot interleave their
        // check-and-set of loadHandled. It runs on whatever thread delivers the fetch result.
        @Synchronized
        private fun onDemandFetched(
            startTime: Long,
            ad: AdmobBannerAd,
            request: AdRequest,
            result: FetchDemandResult
        ) {
            // Measured from the startTime taken in loadWithPrebid just before the worker was
            // started.
            val elapsed = System.currentTimeMillis() - startTime
            // Whichever of this and onLoadTimeout runs first wins, and the later one returns
            // without acting.
            if (!ad.loadHandled) {
                ad.loadHandled = true
                // If destroy has cleared adView in the meantime, nothing is loaded.
                ad.adView?.let {
                    // A timeDelay of 0 or below disables the cutoff. Otherwise the request goes
                    // out only if demand arrived in time: with timeDelay 3000, elapsed 2800 loads
                    // and elapsed 3200 does not.
                    if (elapsed <= ad.timeDelay || ad.timeDelay <= 0) {
                        it.loadAd(request)
                    }
                }
            }
        }

        // Runs on the executor's single worker thread, started from loadWithPrebid.
        private fun fetchDemandAndLoad(
            adUnit: MediationBannerAdUnit,
            startTime: Long,
            ad: AdmobBannerAd,
            request: AdRequest,
            executor: ExecutorService
        ) {
            // Demand has answered, so this load's worker is done and its timeout no longer acts.
            adUnit.fetchDemand { result -> executor.shutdown(); onDemandFetched(startTime, ad, request, result) }
        }

        // Posted on the main looper timeDelay ms after the fetch starts. It stands down if
        // loadHandled is set, or if the fetch callback has already shut the executor down even
        // though onDemandFetched has not run yet. Otherwise it interrupts the worker and reports a
        // failed load, and a later fetch answer finds loadHandled set and is ignored.
        @Synchronized
        private fun onLoadTimeout(
            ad: AdmobBannerAd,
            executor: ExecutorService,
            request: WeldeRoAdRequest
        ) {
            if (ad.loadHandled || executor.isShutdown) return
            ad.loadHandled = true
            executor.shutdownNow()
            ad.updateWhenAdLoadFailed(request)
        }
    }


    /**
     * The earning is Utils.toUnit of valueMicros divided by 1000000, reported with the AdValue
     * currency under Est_Earning.
     */
    private fun reportAdValue(adValue: AdValue) {
        val value = Utils.toUnit(adValue.valueMicros) / 1000000
        val currency = adValue.currencyCode
        val data = Earning(value, currency)
        updateReportNet(Metrics.Est_Earning, data)
    }

    override fun show(adRequest: WeldeRoAdRequest) {
        val startTimeReal = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobBannerFullScreen show start")
        var context = adRequest.context
        adShowedListener = adRequest.adShowedListener
        // When checkIndexShow passes but the ad is not allowed or not ready, the error is
        // SHOW_ERROR. When checkIndexShow fails, it is REJECT_BY_FREQUENCY.
        if (!isAllowShow() || !isReady()) {
            val errCode = if (checkIndexShow())
                ErrorCode.SHOW_ERROR
            else
                ErrorCode.REJECT_BY_FREQUENCY
            callWhenError(adShowedListener, errCode)
            return
        }
        adView?.let {
            val listener = AdmobBannerFullScreenListener(this, adRequest, startTimeReal, context)
            FullScreenAdActivity.startFullAd(context, AdFormat.Interstitial, it, listener)
        }
        // Once the view has been handed to the full-screen activity, the cache listener is told
        // there is no cached ad.
        cacheListener?.onCacheChange(null)
    }

    override fun loadAndShow(canShow: Boolean, adRequest: WeldeRoAdRequest) {
        val startTimeReal = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobBannerFullScreen loadAndShow start")
        // The frequency check comes first, so a ready ad is still rejected once the show limit is
        // reached.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(canShow, adRequest, !isPrebid())
            return
        }
        var context = adRequest.context

        val extras = Bundle()

        // Debug builds swap in a fixed unit id in place of adCode.
        val adCodeReal: String = if (LogUtils.isDebug()) {
            "ca-app-pub-3940256099942544/9214589741"
        } else {
            adCode
        }
        // Extras are keyed by the adapter serving the request: PrebidBannerAdapter under Prebid,
        // AdMobAdapter otherwise. extras is also handed to AdMobBannerKeywordUtils.
        val adRequestPreBid: AdRequest = if (isPrebid()) {
            AdRequest.Builder().addNetworkExtrasBundle(
                PrebidBannerAdapter::class.java, extras
            ).build()
        } else {
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }
        // The old view is destroyed before being replaced, and the unit id, size and listeners are
        // set again on the new one.
        adView?.destroy()
        adView = AdView(context)
        adView?.setAdUnitId(adCodeReal)
        adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        // AdmobFullScreenListener receives the load outcome of this view, together with canShow
        // and the request.
        adView?.setAdListener(
            AdmobFullScreenListener(
                startTimeReal,
                this,
                canShow,
                adRequest
            )
        )

        val partnerUnitCode = prebidConfig?.partnerUnitIdBidderCode
        // The Prebid flow needs both prebidMethod ADMOB and a partner unit code. Under ADMOB
        // without a code, the request goes straight to adView.loadAd but still carries the
        // PrebidBannerAdapter extras.
        if (isPrebid() && partnerUnitCode != null) {
            val adUnit = MediationBannerAdUnit(
                context,
                partnerUnitCode,
                org.prebid.mobile.AdSize(300, 250),
                AdMobBannerKeywordUtils(extras, this, adView)
            )

            loadWithPrebid(adRequest, adRequestPreBid, adUnit)

        } else {
            adView?.loadAd(adRequestPreBid)
        }

        // Pa_Requests is counted here only for direct, non-Prebid loads.
        if (!isPrebid()) {
            updateReportNet(Metrics.Pa_Requests)
        }
        // Paid events from this view feed reportAdValue.
        adView?.setOnPaidEventListener { adValue -> reportAdValue(adValue) }
    }

    override fun isAllowShow(): Boolean {
        if (!isPrebid()) {
            return adView != null && super.isAllowShow()
        }
        // Under Prebid, showing needs frequency room, no prior show and a load less than one hour
        // old. adView is not checked here but in isReady, and show calls both.
        if (checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)) {
            return true
        }
        return false
    }

    override fun isReady(): Boolean {
        if (!isPrebid()) {
            return adView != null && super.isReady()
        }

        // Under Prebid, a loaded view older than one hour counts as not ready, so loadAndShow
        // loads a new one.
        if (adView != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)) {
            return true
        }
        return false
    }

    override fun getPartnerId() = partnerInfo.bidderCode

    /**
     * False when prebidConfig is null.
     */
    override fun isPrebid() = prebidConfig?.prebidMethod == PrebidMethod.ADMOB

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass(
            "AdmobBannerFullScreen"
        )
    }

    /**
     * loadHandled is reset before the worker starts, so an earlier load's outcome does not block
     * this one. Each load gets its own executor, which ties every timeout to its own fetch through
     * isShutdown. With timeDelay 0 or below, no timer is posted and only the fetch result sets
     * loadHandled.
     */
    private fun loadWithPrebid(
        adRequest: WeldeRoAdRequest,
        adRequestAdmob: AdRequest,
        adUnit: MediationBannerAdUnit,
    ) {
        val executor = Executors.newSingleThreadExecutor()
        loadHandled = false
        val startTime = System.currentTimeMillis()
        executor.execute {
            fetchDemandAndLoad(adUnit, startTime, this, adRequestAdmob, executor)
        }
        if (timeDelay > 0L) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onLoadTimeout(this, executor, adRequest)
            }, timeDelay)
        }
    }
}
