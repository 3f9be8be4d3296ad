/*
 * Turns ad events into JSON reports and sends each one as a ReportTask on a two-thread pool.
 * reportAdMetric and reportDisplayTime fill Dimensions from WeldeRoAd and Utils globals and pass
 * them to dispatch, which first gates impressions and then picks the metric string and endpoint.
 * ImpressionGate's counts are shared state: each Requests event adds one credit for its ad unit,
 * and each Impression spends one, so an impression with no credit left is skipped. Loader and show
 * errors pass the gate but are neither logged nor sent.
 */
package analytics

import admob.LogMessages
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PendingAdList
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MetricsReporter {

    /**
     * Two worker threads send reports, and further submitted tasks wait in the pool's queue until
     * one is free.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    private val logCallback = LogResponseListener()

    fun reportAdMetric(metrics: Metrics, adId: String, screen: String?) {
        val pendingUnit = PendingAdList.adUnits.find { it.adUnitId == adId }
        // && binds tighter than ||, so dev mode skips every report, while a pending ad unit is
        // skipped only on a pub device.
        if (pendingUnit != null && LogUtils.isPubDevice() || LogUtils.isDevMode()) return
        val dimensions = Dimensions(
            appId = WeldeRoAd.key,
            adId = adId,
            country = Utils.GEO,
            appVersion = WeldeRoAd.appVersion ,
            device =  WeldeRoAd.device ,
            screen = screen
        )
        dispatch(metrics, dimensions)
    }

    /**
     * Uses the same skip rules as reportAdMetric, and durationMs is the only extra dimension,
     * reaching the payload under the durationMs key.
     */
    fun reportDisplayTime(
        adUnit: String,
        screen: String?,
        durationMs: Long,
    ) {
        val pendingUnit = PendingAdList.adUnits.find { it.adUnitId == adUnit }
        if (pendingUnit != null && LogUtils.isPubDevice() || LogUtils.isDevMode()) return
        val dimensions = Dimensions(
            appId = WeldeRoAd.key,
            adId = adUnit,
            country = Utils.GEO,
            appVersion = WeldeRoAd.appVersion ,
            device =  WeldeRoAd.device ,
            screen = screen,
            durationMs = durationMs
        )
        dispatch(Metrics.Display_Time, dimensions)
    }

    /**
     * The metric-specific gate runs before anything is logged or queued, and earning only reaches
     * the payload when it is non-null.
     */
    fun dispatch(metrics: Metrics, dimensions: Dimensions, earning: Earning? = null) {
        val allowed =
            when (metrics) {
                Metrics.Impression -> {
                    // Spends one credit: with a count of 1 the entry is removed and true is
                    // returned, so the next impression for that unit finds 0 and is skipped.
                    val ok = ImpressionGate.tryConsume(dimensions.adId)
                    if (!ok) {
                        LogUtils.pub2(
                            "Impression skipped — already reported for current sdk_request (${dimensions.adId})"
                        )
                    }
                    ok
                }

                Metrics.Requests -> {
                    // Holds the gate's lock so this read-modify-write cannot interleave with
                    // tryConsume on another thread.
                    synchronized(ImpressionGate.lock) {
                        val n = ImpressionGate.counts[dimensions.adId] ?: 0
                        // Credits cap at 10: after 12 requests with no impressions the count stays
                        // 10, and only 10 impressions pass. The map drops its oldest unit once
                        // more than 100 are tracked, losing that unit's credits.
                        ImpressionGate.counts[dimensions.adId] = minOf(n + 1, 10)
                    }
                    true
                }


                else -> true
            }
        if (!allowed) return

        if (metrics != Metrics.Loader_Error && metrics != Metrics.Show_Error) {
            LogUtils.pub2("${metrics.name} : $dimensions")
        }
        when (metrics) {

            Metrics.Impression -> {
                val body = buildPayload(dimensions, "impression", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Requests -> {
                val body = buildPayload(dimensions, "sdk_request", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Click -> {
                val body = buildPayload(dimensions, "click", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Pa_Inventories -> {
                val body = buildPayload(dimensions, "pa_inventory", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Viewability -> {
                val body = buildPayload(dimensions, "view_ability", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Est_Earning -> {
                val body = buildPayload(dimensions, "est_earning", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Loader_Error, Metrics.Show_Error -> { }

            Metrics.Pa_Requests -> {
                val body = buildPayload(dimensions, "pa_request", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Prebid_Request -> {
                val body = buildPayload(dimensions, "prebid_request", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                // Only prebid requests go to PREBID_REPORTS, and every other sent metric uses
                // ReportTask's default REPORTS endpoint.
                executor.submit(ReportTask(body, logCallback, ReportEndpoint.PREBID_REPORTS))
            }

            Metrics.Load_Time -> {
                val body = buildPayload(dimensions, "load_time", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

            Metrics.Display_Time -> {
                val body = buildPayload(dimensions, "display_time", earning)
                LogMessages.logMessage("body : ", body, LogUtils)

                executor.submit(ReportTask(body, logCallback))
            }

        }

    }

    /**
     * Serialises the dimensions to a flat JSON string, and optional fields are omitted rather than
     * written as null.
     */
    private fun buildPayload(dimensions: Dimensions, metric: String, earning: Earning? = null): String {
        val json = JSONObject()
        json.put("appId", dimensions.appId)
        json.put("adUnitId", dimensions.adId)
        json.put("appVersion", dimensions.appVersion)
        // Metrics.Prebid_Request.name.lowercase() equals the "prebid_request" string that dispatch
        // passes, so only prebid payloads take the else branch and carry listBidder instead of
        // metric and partnerId.
        if (metric != Metrics.Prebid_Request.name.lowercase()) {
            json.put("metric", metric)
            json.put("partnerId", dimensions.idPartner)

        } else {
            // A null adUnits list still yields an empty listBidder array.
            json.put("listBidder", dimensions.adUnits?.let { Utils.convertToJsonArray(it) }
                ?: JSONArray())

        }

        json.put("platform", "Android")
        json.put("sdkVersion", dimensions.sdkVersion)
        json.put("adFormat", dimensions.format)
        json.put("country", dimensions.country)
        json.put("device", dimensions.device)
        // An empty configId leaves the key out.
        if (dimensions.configId.isNotEmpty()) {
            json.put("configId", dimensions.configId)
        }

        dimensions.screen?.let { json.put("screen", it) }
        dimensions.durationMs?.let { json.put("durationMs", it) }
        // earningValue and earningCurrency are written together, and only when an Earning was
        // passed to dispatch.
        earning?.let {
            json.put("earningValue", it.value)
            json.put("earningCurrency", it.currency)
        }

        return json.toString()
    }


}
