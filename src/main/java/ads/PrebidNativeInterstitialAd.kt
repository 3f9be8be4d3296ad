/*
 * Loads a native ad through Prebid and shows it full screen as an interstitial. loadAndShow checks
 * frequency, readiness and config, builds a CustomNativeAdUnit, then takes one of two paths. With
 * GAM Prebid rendering, the demand fetch is followed by a GAM AdLoader load whose native or
 * custom-format result fills nativeHolder; otherwise the Prebid cache id becomes a PrebidNativeAd
 * directly. show hands the renderer's view to FullScreenAdActivity, and destroy clears the
 * renderer and resets prebidHelper.
 */
package ads

import android.content.Context

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd.OnCustomFormatAdLoadedListener

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import kotlinx.coroutines.launch

import admodel.PrebidMethod
import app.ads.config.PrebidBidder

import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.PrebidNativeAd
import org.prebid.mobile.ResultCode
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.eventhandlers.AdEvent

internal class PrebidNativeInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    private val prebidConfig: PrebidConfig?,
) : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * Keyed by the config's partnerUnitIdMediation, falling back to the ad id when the config or
     * that field is null; it is passed into every CustomNativeAdUnit built here and receives the
     * ad events.
     */
    val prebidHelper =
        PrebidBidder(
            prebidConfig?.partnerUnitIdMediation ?: id,
            prebidConfig,
        )
    /**
     * Set to a fresh renderer on each load attempt, before any ad exists, so a non-null value
     * alone does not mean an ad is loaded.
     */
    var nativeHolder: NativeAdRenderer? = null

    override fun destroy() {
        super.destroy()
        // The view teardown is launched on WeldeRoAd.scopeMain, so it may run after
        // prebidHelper.reset below has already returned.
        WeldeRoAd.scopeMain.launch {
            nativeHolder?.adView?.removeAllViews()
            nativeHolder = null
        }
        prebidHelper.reset()
    }

    override fun getPartnerId(): String = prebidHelper.bidderCode

    override fun isPrebid(): Boolean = true

    override fun loadAndShow(showOnLoad: Boolean, request: AdRequest) {
        // The frequency check comes before readiness, so an already loaded ad is still rejected
        // once checkIndexShow fails.
        if (checkIndexShow().not()) {
            updateWhenAdRejectFrequency(request)
            return
        }
        if (isReady()) {
            updateWhenAdReady(showOnLoad, request, false)
            return
        }
        // Without a config neither path can run, so the load fails at once; past this check
        // prebidConfig is used as non-null.
        if (prebidConfig == null) {
            updateWhenAdLoadFailed(request)
            return
        }
        val adUnit = CustomNativeAdUnit(
            if (LogUtils.isNativePrebidTest) "prebid-demo-banner-native-styles" else adCode,
            prebidHelper,
        )
        prebidHelper.addNativeAssets(adUnit)
        if (timeOut > 0) {
            callCountDownTask(timeOut, request)
        }
        nativeHolder = NativeAdRenderer(this, request.context)

        // All three must hold for the GAM path; for example, a missing customFormatId sends the
        // load down the plain Prebid path even when prebidMethod is GAM_PREBID_RENDERING.
        if (prebidConfig.partnerUnitIdBidderCode != null &&
            prebidConfig.customFormatId != null &&
            prebidConfig.prebidMethod === PrebidMethod.GAM_PREBID_RENDERING
        ) {
            val onNativeAdLoadedListener = OnNativeAdLoadedListener { unifiedNativeAd ->
                onNativeAdLoaded(this, request, showOnLoad, unifiedNativeAd)
            }
            val onCustomFormatAdLoadedListener =
                OnCustomFormatAdLoadedListener { customFormatAd ->
                    onCustomFormatAdLoaded(this, request, showOnLoad, customFormatAd)
                }
            val googleAdRequest = AdManagerAdRequest.Builder().build()
            val adLoader = AdLoader.Builder(request.context, prebidConfig.partnerUnitIdBidderCode)
                .forNativeAd(onNativeAdLoadedListener)
                .forCustomFormatAd(
                    prebidConfig.customFormatId,
                    onCustomFormatAdLoadedListener,
                ) { _, _ -> }
                .withAdListener(GamAdListener(this, request))
                .build()
            adUnit.fetchDemand(googleAdRequest) { code ->
                loadGamAd(adLoader, googleAdRequest, code)
            }
        } else {
            adUnit.fetchDemand(null) { code ->
                onPrebidFetched(adUnit, this, request, showOnLoad, code)
            }
        }
    }

    /**
     * An ad loaded more than one hour ago is no longer ready, even if nativeHolder is still set.
     */
    override fun isReady(): Boolean =
        isLoaded() && wasLoadTimeLessThanNHoursAgo(1L) && nativeHolder != null

    override fun isAllowShow(): Boolean =
        (checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1L))

    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        // The error code separates the two causes: if checkIndexShow passes, the failure is
        // SHOW_ERROR, otherwise REJECT_BY_FREQUENCY.
        if (!isAllowShow() || !isReady()) {
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        val context: Context = request.context
        // If nativeHolder or its adView is null, no activity is started, but the cache listener
        // below is still called.
        nativeHolder?.adView?.run {
            FullScreenAdActivity.startFullAd(
                context,
                AdFormat.Interstitial,
                this,
                FullScreenListener(this@PrebidNativeInterstitialAd, request, context),
            )
        }
        cacheListener?.onCacheChange(null)
    }

    override fun getCurrentClassFullName(): String =
        Utils.changeClass("PrebidNativeFullScreen")

    companion object {
        private fun reportAdValue(
            ad: PrebidNativeInterstitialAd,
            adValue: AdValue,
        ) {
            // Divides the Utils.toUnit result by 1,000,000; for example, a result of 1,500,000
            // gives 1.5 in the AdValue's currency.
            val value: Double = Utils.toUnit(adValue.valueMicros) / (1000f * 1000f)
            ad.updateReportNet(
                Metrics.Est_Earning, Earning(
                    value, adValue.currencyCode
                )
            )
        }

        private fun onNativeAdLoaded(
            ad: PrebidNativeInterstitialAd,
            request: AdRequest,
            showOnLoad: Boolean,
            unifiedNativeAd: NativeAd,
        ) {
            ad.nativeHolder?.nativeAd = unifiedNativeAd
            // Each paid event on the GAM native ad is reported as estimated earning through
            // reportAdValue.
            unifiedNativeAd.setOnPaidEventListener(fun(adValue: AdValue) =
                reportAdValue(ad, adValue))
            ad.prebidHelper.onAdEvent(AdEvent.LOADED)
            ad.nativeHolder?.render(request)
            ad.updateWhenAdLoaded(showOnLoad, request)
        }

        private fun onCustomFormatAdLoaded(
            ad: PrebidNativeInterstitialAd,
            request: AdRequest,
            showOnLoad: Boolean,
            customFormatAd: NativeCustomFormatAd,
        ) {
            // The custom-format ad is searched for a Prebid native ad; PrebidNativeListener then
            // completes the load or reports it as failed.
            AdViewUtils.findNative(
                customFormatAd,
                PrebidNativeListener(ad, request, showOnLoad),
            )
        }

        private fun loadGamAd(
            adLoader: AdLoader,
            adRequest: AdManagerAdRequest,
            code: ResultCode,
        ) = adLoader.loadAd(adRequest)

        private fun onPrebidFetched(
            adUnit: CustomNativeAdUnit,
            ad: PrebidNativeInterstitialAd,
            request: AdRequest,
            showOnLoad: Boolean,
            code: ResultCode,
        ) {
            try {
                when (code) {
                    ResultCode.SUCCESS -> {
                        val id = adUnit.b
                        LogUtils.d("nativeCacheId $id")
                        // A null or blank value here is treated as a failed load.
                        if (id == null || id.isBlank()) {
                            ad.updateWhenAdLoadFailed(request)
                            return
                        }
                        val prebidNativeAd = PrebidNativeAd.create(id)
                        LogUtils.d("ad : $prebidNativeAd")
                        // Replaces the renderer created in loadAndShow with a new one that holds
                        // the created ad.
                        ad.nativeHolder = NativeAdRenderer(ad, request.context).also {
                            it.nativeAd = prebidNativeAd
                        }
                        ad.prebidHelper.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
                        ad.nativeHolder?.render(request)
                        ad.updateWhenAdLoaded(showOnLoad, request)
                    }

                    else -> {
                        ad.updateWhenAdLoadFailed(request)
                    }
                }
            } catch (ex: Exception) {
                // Any exception while building or rendering the ad is turned into a load failure
                // instead of escaping the callback.
                ad.updateWhenAdLoadFailed(request)
                ex.printStackTrace()
            }
        }
    }
}
