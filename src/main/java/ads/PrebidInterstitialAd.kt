/*
 * Loads and shows a Prebid interstitial through a CustomInterstitialAdUnit. loadAndShow checks
 * frequency and readiness, builds either a plain InterstitialAdUnit or, for GAM Prebid rendering
 * from an Activity, an InterstitialAdUnitWithHandler around an InterstitialEventForwarder,
 * attaches a PrebidInterstitialListener and starts the load. show requires an Activity and a load
 * less than an hour old. destroy releases the unit and resets the lazily created
 * InterstitialBidder.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.AdValue
import admodel.PrebidMethod
import io.weldero.mobile.adapter.prebid.utils.PrebidInterstitialAdActivity
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import ortb.OrtbInterstitialAd
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.CustomInterstitialAdUnit
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister

internal open class PrebidInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    protected val config :PrebidConfig?
) :BaseInterstitialAd(
    id, adCode, appKeyId, timeDelay, timeOut, maxShow
) {
    companion object {
        /**
         * Uses the config's mediation unit id when present and the given id otherwise.
         */
        private fun PrebidInterstitialAd.createPartnerHolder(id: String) : InterstitialBidder =
            InterstitialBidder(this@createPartnerHolder, config?.partnerUnitIdMediation ?: id, config)
        /**
         * Converts micros to currency units, e.g. a Utils.toUnit result of 1500000 gives 1.5, and
         * books it as estimated earning.
         */
        fun reportEarning(ad: PrebidInterstitialAd, adValue: AdValue) {
            LogUtils.d ( "adValue Prebid Interstitial :$adValue" )
            val value = Utils.toUnit(adValue.valueMicros) / 1_000_000.0
            ad.updateReportNet(Metrics.Est_Earning, Earning(value, adValue.currencyCode))
        }
    }

    open fun getImpOrtbConfig() : String? = null

    @JvmField
    var prebidAdUnit: CustomInterstitialAdUnit? = null

    @JvmField
    val partner = lazy { createPartnerHolder(id) }

    open fun isGamPrebidRendering() : Boolean = config?.prebidMethod == PrebidMethod.GAM_PREBID_RENDERING

    override fun loadAndShow(force: Boolean, request: AdRequest) {

        // A failed frequency check stops the load before any unit is created.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(request, false)
            return
        }

        // A fresh loaded ad is reused instead of loading a new one.
        if (isReady()) {
            updateWhenAdReady(force, request)
            return
        }
        val context = request.context
        adShowedListener = request.adShowedListener
        // Both unit variants below are built with the same ad formats from the bidder.
        val adFormats = partner.value.getAdFormats()
        // Prefer the currently shown interstitial activity as host, else the request context
        val act = PrebidInterstitialAdActivity.activityRef?.get() ?: context
        // An open interstitial activity is preferred as host over the request context.
        prebidAdUnit = InterstitialAdUnit(
            adFormats,
            this,
            act,
            adCode,
        )
        val gamCode = config?.partnerUnitIdBidderCode
        // The GAM variant needs a bidder code, the GAM method and an Activity context; if any is
        // missing the plain unit stays.
        if (gamCode != null && isGamPrebidRendering() && context is Activity) {
            val eventHandler = InterstitialEventForwarder(context, gamCode, this)
            // The assigned lambda forwards each paid AdValue to reportEarning.
            eventHandler.h = {
                reportEarning(this@PrebidInterstitialAd, it)
            }

            eventHandler.i = InterstitialHolder(this@PrebidInterstitialAd)

            val act2 = PrebidInterstitialAdActivity.activityRef?.get() ?: context
            prebidAdUnit = InterstitialAdUnitWithHandler(
                adFormats,
                eventHandler,
                this@PrebidInterstitialAd,
                act2,
                adCode
            )

        }

        prebidAdUnit?.run {
            // The listener is attached after the final unit is chosen, so it is never lost with
            // the replaced plain unit.
            k = PrebidInterstitialListener(
                this@PrebidInterstitialAd, force, request, context
            )
        }

        // The countdown starts only for a positive delay; zero or negative skips it.
        if (timeDelay > 0) {
            callCountDownTask(timeDelay, request)
        }

        // The imp config is set before the load call below so the request includes it.
        prebidAdUnit?.b?.impOrtbConfig = getImpOrtbConfig()
        prebidAdUnit?.b()
    }



    /**
     * Showing needs an Activity context; other contexts report SHOW_ERROR without touching the
     * unit.
     */
    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        val context = request.context
        LogUtils.d("call show full isAllowShow : ${isAllowShow()}")
        LogUtils.d("call show full isReady : ${isReady()}")
        if (isAllowShow() && isReady()) {
            if ( context is Activity) {
                LogUtils.d ( "call show full" )
                prebidAdUnit?.c()
            }else {
                callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            }
        } else{
            callWhenError(
                adShowedListener, if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
    }

    /**
     * A load older than one hour is no longer ready, so loadAndShow loads again.
     */
    override fun isReady(): Boolean {
        return isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
    }



    /**
     * Also requires that this ad has not been shown yet, so each loaded unit can be shown once.
     */
    override fun isAllowShow(): Boolean {
        return prebidAdUnit != null && checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(
            1
        )
    }

    /**
     * Runs the base teardown, releases the unit's internals and plugin listener, then drops the
     * unit and resets the bidder.
     */
    override fun destroy() {
        super.destroy()
        prebidAdUnit?.let { unit ->
            unit.c?.let { loader ->
                LogUtil.debug("CustomBidLoader", "Cancel refresh timer")
                loader.g.cancelRefreshTimer()
                loader.g.destroy()
                loader.b?.destroy()
                loader.d = null
                loader.e = null
            }
            unit.e?.destroy()
            unit.j?.destroy()
            unit.k = null
            PrebidMobilePluginRegister.getInstance().unregisterEventListener(unit.b.fingerprint)
        }
        prebidAdUnit = null
        partner.value.reset()
    }

    override fun isPrebid(): Boolean = this !is OrtbInterstitialAd

    override fun getPartnerId(): String {
        return partner.value.bidderCode
    }
    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("PrebidInterstitial")
    }
}
