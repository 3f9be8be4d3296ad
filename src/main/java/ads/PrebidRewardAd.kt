/*
 * Loads and shows a Prebid rewarded ad on top of BaseReward. loadAndShow checks frequency and
 * readiness, builds a rewarded unit (a handler-backed variant for GAM Prebid rendering) and
 * attaches a PrebidRewardListener. show then uses that unit, so loadAndShow must run first. The
 * unit is shared by loadAndShow, show, isAllowShow and destroy. A lazily built RewardedBidder
 * supplies the partner bidder code and is reset on destroy.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.AdValue
import admodel.PrebidMethod
import io.weldero.mobile.adapter.prebid.utils.PrebidInterstitialAdActivity
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import ortb.OrtbRewardAd
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.CustomRewardedAdUnit

internal open class PrebidRewardAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    protected val config : PrebidConfig?
) :BaseReward(
id, adCode, appKeyId, timeDelay, timeOut, maxShow
) {
    @JvmField
    var prebidAdUnit: CustomRewardedAdUnit? = null

    companion object {
        /**
         * The holder is keyed by the config's mediation unit id when set, otherwise by the ad's
         * own id.
         */
        private fun PrebidRewardAd.createPartnerHolder(id: String) : RewardedBidder =
            RewardedBidder(this, config?.partnerUnitIdMediation ?: id, config)
        fun reportEarning(ad: PrebidRewardAd, adValue: AdValue) {
            // Utils.toUnit's result on the micros value is divided by one million, so a result of
            // 2,500,000 is reported as 2.5 in the AdValue's currency.
            val value = Utils.toUnit(adValue.valueMicros) / 1_000_000.0
            ad.updateReportNet(Metrics.Est_Earning, Earning(value, adValue.currencyCode))
        }
    }
    open fun getImpOrtbConfig() : String? = null
    open fun isGamPrebidRendering() : Boolean = config?.prebidMethod == PrebidMethod.GAM_PREBID_RENDERING

    @JvmField
    val partner = lazy { createPartnerHolder(id) }

    override fun loadAndShow(force: Boolean, request: AdRequest) {
        // A frequency rejection returns before any unit is built, leaving the previous
        // prebidAdUnit untouched.
        if (!checkIndexShow()) {
            LogUtils.d("checkIndexShow reject")
            updateWhenAdRejectFrequency(request)
            return
        }

        // Already loaded, so readiness is reported and no new unit replaces the current one.
        if (isReady()) {
            updateWhenAdReady(force, request)
            return
        }
        val context = request.context

        adShowedListener = request.adShowedListener
        // Prefer the currently shown interstitial activity as host, else the request context
        val act = PrebidInterstitialAdActivity.activityRef?.get() ?: context
        prebidAdUnit = RewardedAdUnit(act, this@PrebidRewardAd, adCode)
        val gamCode = config?.partnerUnitIdBidderCode
        // The GAM variant replaces the plain unit only when a bidder code exists, the config
        // selects GAM Prebid rendering and the context is an Activity.
        if (gamCode != null && isGamPrebidRendering() && context is Activity) {
            val eventHandler = RewardedEventForwarder(context, this, gamCode)

            // The lambda passes each AdValue it receives to reportEarning.
            eventHandler.h = {
                reportEarning(this@PrebidRewardAd, it)
            }

            eventHandler.i = RewardedHolder(this@PrebidRewardAd)
            LogUtils.d("GamRewardedEventHandler gamCode $gamCode")
            val act2 = PrebidInterstitialAdActivity.activityRef?.get() ?: context
            prebidAdUnit = RewardedAdUnitWithHandler(
                eventHandler,
                this@PrebidRewardAd,
                act2,
                adCode
            )
        }
        // The listener gets force, request and context so later callbacks can be tied to this
        // request.
        prebidAdUnit?.run {
            k = PrebidRewardListener(
                this@PrebidRewardAd, force, request, context
            )
        }
        // With a zero or negative delay no countdown is started.
        if (timeDelay > 0) {
            callCountDownTask(timeDelay,request)
        }


        // The base class returns null here, and subclasses may override getImpOrtbConfig.
        prebidAdUnit?.b?.impOrtbConfig = getImpOrtbConfig()
        prebidAdUnit?.b()

    }

    override fun show(request: AdRequest) {
        val context = request.context
        adShowedListener = request.adShowedListener
        // If this check fails, SHOW_ERROR is chosen while the frequency check still passes,
        // otherwise REJECT_BY_FREQUENCY.
        if (isAllowShow() && context is Activity) {
            prebidAdUnit?.c()
        } else {
            callWhenError(
                adShowedListener, if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )

        }
    }

    override fun isPrebid(): Boolean = this !is OrtbRewardAd

    override fun isAllowShow(): Boolean {
        return prebidAdUnit != null && super.isAllowShow()
    }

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
            unit.b.rewardManager.clear()
            unit.j?.destroy()
        }
        // Nulling the unit makes isAllowShow false until loadAndShow builds a new one.
        prebidAdUnit = null
        // Reading partner.value builds the holder if it was never used, just to reset it.
        partner.value.reset()
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("PrebidReward")
    }
    override fun getPartnerId(): String {
        // This also forces the lazy holder into existence on first call.
        return partner.value.bidderCode
    }
}
