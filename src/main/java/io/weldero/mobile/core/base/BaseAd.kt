/*
 * Base type for one ad unit, whose subclasses implement loading, showing, readiness and teardown.
 * This class holds the ReportAdNet given through updateNetType and turns metric events into logs,
 * Firebase events and MetricsReporter dispatches. Both load and loadAndShow(request) call the
 * abstract loadAndShow(Boolean, request), and they differ only in the flag they pass. The
 * reporting getters read the ReportAdNet and fall back to null, -1 or an empty list until
 * updateNetType runs. updateReportNet sends to MetricsReporter only once that net is set.
 */
package io.weldero.mobile.core.base

import androidx.annotation.Keep
import analytics.Dimensions
import analytics.MetricsReporter
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PendingAdList
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.FireBaseHelper
import io.weldero.mobile.report.Metrics
import io.weldero.mobile.report.ReportAdNet
import timing.AdTiming

/**
 * Keep stops code shrinkers from removing or renaming this class. Here timeDelay, timeOut and
 * maxShow are only printed by toString.
 */
@Keep
abstract class BaseAd(
        open val id: String,
        open val adCode: String,
        open val appKeyId: String,
        val timeDelay: Long = -1,
        val timeOut: Long = -1,
        val maxShow: Long = -1,
        var cacheListener: CacheListener? = null,

        ) {

    @Keep
    interface CacheListener {
        /**
         * isLoadings defaults to false, so callers that only signal a cache change need not pass
         * it.
         */
        fun onCacheChange(baseAd: BaseAd?, isLoadings: Boolean = false)
    }

    var loadTime: Long = -1
    /**
     * Subclasses set this flag, and outside the module it is read only through isLoaded().
     */
    internal var loaded = false

    fun isLoaded(): Boolean = loaded

    internal val timing = AdTiming()

    var adShowedListener: AdShowedListener? = null
    /**
     * Cuts the toString text at the "CountAdShow" key and closes the brace again. For example,
     * text ending in "AppKey": "k" followed by "CountAdShow": "3" and } keeps everything up to the
     * AppKey line, trims it and appends a newline and }. Text without the key is returned
     * unchanged.
     */
    private fun removeCountAdShow(json: String): String {
        val startTag = "\"CountAdShow\""
        val index = json.indexOf(startTag)
        if (index == -1) {
            return json
        }

        return json.substring(0, index).trim() + "\n}"
    }


    abstract fun show(request: AdRequest)

    val adUnit get() = reportAdNet?.adUnit

    /**
     * A plain load passes false, and loadAndShow(request) passes true, to the same abstract
     * implementation.
     */
    open fun load(request: AdRequest) {
        loadAndShow(false, request)
    }

    abstract fun loadAndShow(isAllowShow: Boolean, request: AdRequest)

    open fun loadAndShow(request: AdRequest) {
        loadAndShow(true, request)
    }

    abstract fun isAllowShow(): Boolean

    open val isInitSuccess: Boolean get() = true

    abstract fun isReady(): Boolean

    val adConfigId get() = reportAdNet?.configId

    /**
     * Replaces the whole reject list with only the current configId, and does nothing while no net
     * is set.
     */
    fun rejectAd() {
        reportAdNet?.let {
            it.listAdReject.clear()
            it.listAdReject.add(it.configId)
        }
    }

    val configIndex get() = reportAdNet?.configIndex ?: -1

    /**
     * With no net set, this returns a new empty list each time, so anything added to it is not
     * kept.
     */
    val rejectList get() = reportAdNet?.listAdReject ?: arrayListOf()


    private var reportAdNet: ReportAdNet? = null

    /**
     * Lazy, so the scale is read once on first use and later updateNetType calls do not change it.
     * With no net at that moment it stays 1.0.
     */
    private val earningValueScale by lazy { reportAdNet?.earningValueScale ?: 1.0 }

    fun updateNetType(reportAdNet: ReportAdNet) {
        this.reportAdNet = reportAdNet
    }

    open fun getPartnerId(): String = this.id

    /**
     * Builds the JSON-like summary used in logs and in the banner debug overlay text path.
     * removeCountAdShow depends on "CountAdShow" being the last key.
     */
    override fun toString(): String {
        return """
        {
            "AdUnit": "$adUnit",
            "Type": "${reportAdNet?.typeNet}",
            "Format": "${reportAdNet?.format}",
            "PartnerID": "$id",
            "Refresh/Timeout": "$timeDelay",
            "ImpressionPer": "$maxShow/$timeOut"
            "AppKey": "$appKeyId"
            "CountAdShow": "$countAdShow"
        }
    """.trimIndent()
    }

    open fun isDisableAllowUpdateReport() = false

    fun updateReportNet(metrics: Metrics, earning: Earning? = null, durationMs: Long? = null) {
        var allowShowLog = true

        // Only Viewability, Loader_Error, Show_Error and Pa_Inventories are logged. Viewability
        // logs the full summary, and the other three log it without the show count.
        if (Metrics.Viewability != metrics && Metrics.Loader_Error != metrics && Metrics.Show_Error != metrics && Metrics.Pa_Inventories != metrics) {
            allowShowLog = false
        }

        if (allowShowLog) {
            if (Metrics.Viewability == metrics) {
                LogUtils.pub("${metrics.name} : $this")
            } else {
                LogUtils.pub("${metrics.name} : ${removeCountAdShow(this.toString())}")
            }
        }

        if (Metrics.Est_Earning == metrics) {
            LogUtils.pub("${metrics.name} : earning : $earning")
            // An earning is sent to Firebase only when it is present, its value is finite and its
            // currency is not blank. Otherwise Est_Earning is only logged.
            if (earning != null &&
                !earning.value.isInfinite() &&
                !earning.value.isNaN() &&
                earning.currency.isNotBlank()
            ) {
                // firebase
                val earningSafe = if (earningValueScale.isInfinite() || earningValueScale.isNaN()) {
                    // A NaN or infinite scale is replaced by 1.0, as is a zero or negative one
                    // below. For example, a value of 0.004 with scale 0.5 reports 0.002, and with
                    // scale 0 it reports 0.004.
                    1.0
                } else if (earningValueScale > 0) {
                    earningValueScale
                } else {
                    1.0
                }


                val adUnitSafe = adUnit.orEmpty()
                FireBaseHelper.logWeldeRoEstEarning(
                    adUnitSafe,
                    getPartnerId(),
                    adConfigId.orEmpty(),
                    reportAdNet?.typeNet?.let { Utils.toNetTypeStringValue(it) }
                        ?: "unknow",
                    earning.value * earningSafe,
                    earning.currency,
                    reportAdNet?.format?.let { Utils.toAdFormatString(it) },
                    timing.label
                )

                val netType: String =
                    reportAdNet?.typeNet?.let { Utils.toNetTypeStringValue(it) } ?: "unknow"
                // The match is case-insensitive, so "AdMob" also skips the extra impression event.
                // A missing net type becomes "unknow" and is still logged.
                val isAdMob = netType.equals("admob", ignoreCase = true)
                if (!isAdMob) {
                    FireBaseHelper.logWeldeRoAdImpression(
                        adUnitSafe,
                        getPartnerId(),
                        adConfigId.orEmpty(),
                        reportAdNet?.typeNet?.let { Utils.toNetTypeStringValue(it) }
                            ?: "unknow",
                        earning.value * earningSafe,
                        earning.currency,
                        reportAdNet?.format?.let { Utils.toAdFormatString(it) },
                        timing.label
                    )
                }
            }
        }

        // Clicks go to Firebase even without a net, with empty ids and the "unknow" type.
        if (Metrics.Click == metrics) {
            // firebase
            FireBaseHelper.logWeldeRoAdClick(
                adUnit.orEmpty(),
                getPartnerId(),
                adConfigId.orEmpty(),
                reportAdNet?.typeNet?.let { Utils.toNetTypeStringValue(it) } ?: "unknow",
                reportAdNet?.format?.let { Utils.toAdFormatString(it) },
                timing.label
            )
        }

        // A local copy lets the null check smart-cast, because reportAdNet is a mutable var.
        val net = reportAdNet
        val reportPartnerId = getPartnerId()
        val disableAllowUpdateReport = isDisableAllowUpdateReport()
        val label = timing.label
        if (net != null) {
            // send the metrics report unless the partner is listed, reporting is disabled or dev mode is on
            val listed = PendingAdList.adUnits.firstOrNull { it.adUnitId == reportPartnerId }
            if (listed == null && !disableAllowUpdateReport && !LogUtils.isDevMode()) {
                MetricsReporter.dispatch(
                    metrics,
                    Dimensions(
                        appId = WeldeRoAd.key,
                        adSource = net.typeNet.name,
                        adId = net.adUnit,
                        idPartner = reportPartnerId,
                        country = Utils.GEO,
                        format = Utils.toAdFormatString(net.format),
                        appVersion = WeldeRoAd.appVersion,
                        device = WeldeRoAd.device,
                        configId = net.configId,
                        adUnits = net.listBidder,
                        screen = label,
                        durationMs = durationMs
                    ),
                    earning
                )
            }
        }
    }

    /**
     * Nothing is reported unless the request is marked as an impression. The request's
     * updateImpression runs only after the report and log.
     */
    fun updateReportImpression(adRequest: AdRequest) {
        if (adRequest.isImpression) {
            updateReportNet(Metrics.Impression)
            LogUtils.pub("Impression : $this")
            adRequest.updateImpression()
        }
    }

    /**
     * Subclasses supply the show count, which toString prints.
     */
    internal abstract val countAdShow: Long

    abstract fun destroy()


}
