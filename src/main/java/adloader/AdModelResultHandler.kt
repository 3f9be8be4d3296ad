/*
 * Handles the server's answer to one ad-model request for one ad unit, whether a fetched result or
 * an error. A generation check first drops answers from superseded requests. handleResult then
 * refreshes the config cache entry for this reject list, or clears the unit's cache for AB tests.
 * It then does one of five things: report no-ad, deliver a buffered fast-path load, reload on the
 * server's ad net through upsertAdNet, skip a failed config and call loadAd again, or report
 * CHANGE_FREQUENCY. handleError maps failures to CHANGE_FREQUENCY, to no-ad, or to a buffered
 * delivery on I/O errors. Both methods set networkResultReady once past the generation check.
 */
package adloader

import app.network.AdLoadException
import app.network.AdModelFetchResult
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.AdLoadController
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SkipAdUnitProvider
import io.weldero.mobile.core.utils.Utils
import org.json.JSONObject
import java.io.IOException

/**
 * rejectList only shapes the cache key. skipList is mutable: it grows when a buffered failure is
 * skipped and is passed on to loadAd and notifyNoAd. generation must equal ad.lastRequestTimes[id]
 * for any work to happen, and startTime is used only for the error timing log.
 */
class AdModelResultHandler(
    private val ad: WeldeRoAd,
    private val id: String,
    private val rejectList: List<String>,
    private val skipList: MutableList<String>,
    private val request: AdRequest,
    private val generation: Long,
    private val state: AdLoadController,
    private val startTime: Long
) {
    fun handleResult(result: AdModelFetchResult) {
        // Drop results from a superseded request: only the response matching this ad unit's latest
        // generation may touch the cache or callbacks.
        if (ad.lastRequestTimes[id] != generation) return
        // Set before any branch, so it is true on every path that passed the generation check,
        // including no-ad and error paths.
        state.networkResultReady.set(true)
        val adNets = result.adNet
        val configId = adNets.configId
        val configJson = result.config
        // Each set of rejected configs gets its own cache entry for the same ad unit.
        val cacheMapKey = id + "|" + Utils.convertToSkipConfigs(rejectList)

        // Compare with the cached entry to detect a stale config
        val cachedConfig = ad.adConfigCache.adConfigs[cacheMapKey]
        val oldUpdateKey = cachedConfig?.let { Utils.configTimeUpdateKey(it) } ?: ""
        val newUpdateKey = Utils.configTimeUpdateKey(configJson)
        val networkEntryChanged = oldUpdateKey != newUpdateKey
        // && binds tighter than ||, so orderChanged means either the same config at a new order or
        // a new config at the same order. With config A cached at order 2: A at 3 counts as
        // changed, B at 2 counts as changed, and B at 3 does not count by this rule.
        val newOrder = configJson.optInt("order", -1)
        val oldOrder = cachedConfig?.optInt("order", -1) ?: -1
        // With no cached entry, oldOrder stays -1, so orderChanged is false and only
        // networkEntryChanged can force eviction.
        val oldConfigId = cachedConfig?.optString("configId")
        // The same config moved to another order, or another config took the same order
        val orderChanged = oldOrder != -1 &&
            (oldOrder != newOrder && configId == oldConfigId || oldOrder == newOrder && configId != oldConfigId)

        // A missing isAbTesting flag counts as false, so the config is cached as usual.
        if (configJson.optBoolean("isAbTesting", false)) {
            // AB testing: bypass cache so the next request always hits the server
            ad.adConfigCache.removeByAdUnit(id)
            LogUtils.pub("[AB] isAbTesting=true → skip cache for adUnit=$id, configId=$configId")
        } else {
            if (networkEntryChanged || orderChanged) {
                // Evicts every cached entry of this ad unit, not just this key, before the fresh
                // one is stored below.
                ad.adConfigCache.removeByAdUnit(id)
            }
            // Stored as a copy parsed from text, so later changes to configJson do not reach the
            // cache.
            ad.adConfigCache.adConfigs[cacheMapKey] = JSONObject(configJson.toString())
            // Only the non-AB branch schedules a flush; the AB branch only removes entries.
            ad.adConfigCache.scheduleFlush()
        }

        // Loading goes ahead only when adNets.isEnabled is false. When it is true, the request's
        // listener gets CHANGE_FREQUENCY at the end instead.
        if (!adNets.isEnabled) {
            // When showing is not allowed now, any buffered result is discarded and a no-ad is
            // reported.
            if (!SkipAdUnitProvider.isAllowToShow(id, System.currentTimeMillis())) {
                state.lastLoadResult.get()?.invalidate()
                ad.notifyNoAd(id, skipList, request)
                return
            }

            val fastPathState = state.lastLoadResult.get()
            // A buffered result is reusable only if it came from the same config the server just
            // returned.
            if (fastPathState != null && fastPathState.configId == configId) {
                // Check whether the locally known ad net for this config differs from the server's one
                val boundAdNet = ad.adNetGroups.firstOrNull { it.id == id }
                    ?.adNets?.firstOrNull { it.configId == configId }
                // configMismatch is false when no local net is bound for this unit and config. A
                // server ad net that differs only in its clicked state also does not count.
                val configMismatch = boundAdNet != null &&
                    boundAdNet.configId == adNets.configId &&
                    !boundAdNet.equalsIgnoreClicked(adNets)

                // Buffered success: deliver it unless the server entry changed, otherwise discard
                // it and load with the server's ad net.
                if (fastPathState.loadedBuffered.get()) {
                    if (!networkEntryChanged && !configMismatch) {
                        // fastPathInvalidated is set before deliverCachedLoad runs, on every path
                        // that delivers the buffered result.
                        state.fastPathInvalidated.set(true)
                        fastPathState.deliverCachedLoad()
                    } else {
                        state.lastLoadResult.get()?.invalidate()
                        // Each reload gets a new AdLoadForwarder built from the same unit, skip
                        // list and request.
                        ad.upsertAdNet(
                            id,
                            request,
                            adNets,
                            AdLoadForwarder(ad, id, skipList, request)
                        )
                    }
                    return
                }

                // Buffered failure: a changed ad net is retried on the same config; otherwise that
                // config is skipped and the next one loaded.
                if (fastPathState.errorBuffered.get() != null) {
                    if (configMismatch) {
                        state.lastLoadResult.get()?.invalidate()
                        ad.upsertAdNet(
                            id,
                            request,
                            adNets,
                            AdLoadForwarder(ad, id, skipList, request)
                        )
                    } else {
                        state.lastLoadResult.get()?.invalidate()
                        // A null or blank configId is not added, and neither is one already
                        // present. For example, a skipList of [a] with a buffered failure on b
                        // becomes [a, b] before loadAd runs.
                        fastPathState.configId?.takeIf { it.isNotBlank() }?.let { skipId ->
                            if (!skipList.contains(skipId)) skipList.add(skipId)
                        }
                        ad.loadAd(id, skipList, request)
                    }
                    return
                }

                // Nothing buffered yet: same rule as a buffered success.
                if (!networkEntryChanged && !configMismatch) {
                    state.fastPathInvalidated.set(true)
                    fastPathState.deliverCachedLoad()
                } else {
                    state.lastLoadResult.get()?.invalidate()
                    ad.upsertAdNet(
                        id,
                        request,
                        adNets,
                        AdLoadForwarder(ad, id, skipList, request)
                    )
                }
                return
            }

            // No buffered result for this config, so load from scratch.
            state.lastLoadResult.get()?.invalidate()
            ad.upsertAdNet(id, request, adNets, AdLoadForwarder(ad, id, skipList, request))
        } else {
            state.lastLoadResult.get()?.invalidate()
            // This error goes straight to the request's own listener, not through notifyNoAd, and
            // nothing is delivered if that listener is null.
            request.adLoaderListener?.onError(ErrorCode.CHANGE_FREQUENCY)
        }
    }

    /**
     * Uses the same generation guard as handleResult, so a late error from an older request
     * changes nothing.
     */
    fun handleError(exception: Exception) {
        if (ad.lastRequestTimes[id] != generation) return
        state.networkResultReady.set(true)
        // Elapsed time counts from the startTime given at construction, for example 350 if the
        // error arrives 350 ms after it.
        val elapsed = System.currentTimeMillis() - startTime
        LogUtils.d(
            "[Perf]",
            "GetAdModelTask onError for id=$id in $elapsed ms " +
                "(${exception.javaClass.simpleName}: ${exception.message})"
        )
        // isNoContent only affects the log; silent and non-silent AdLoadExceptions are handled the
        // same.
        val isNoContent = exception is AdLoadException && exception.silent
        // Retryable is checked first, so an AdLoadException that is both silent and retryable is
        // reported as CHANGE_FREQUENCY, not as no-ad.
        val isRetryable = exception is AdLoadException && exception.retryable
        // Retryable failures surface as CHANGE_FREQUENCY to the listener instead of a no-ad.
        if (isRetryable) {
            state.lastLoadResult.get()?.invalidate()
            request.adLoaderListener?.onError(ErrorCode.CHANGE_FREQUENCY)
        } else if (exception is AdLoadException) {
            state.lastLoadResult.get()?.invalidate()
            LogUtils.d(
                "[Perf]",
                "GetAdModelTask no-content / NoAdException (isNoContent=$isNoContent) id=$id"
            )
            ad.notifyNoAd(id, skipList, request)
        } else {
            // Reached only for exceptions that are not AdLoadException.
            val fastPathState = state.lastLoadResult.get()
            // On a network I/O failure, a buffered fast-path result is delivered rather than
            // reporting no ad; its configId is not checked here.
            if (fastPathState != null && exception is IOException) {
                state.fastPathInvalidated.set(true)
                fastPathState.deliverCachedLoad()
                LogUtils.d(
                    "[Perf]",
                    "GetAdModelTask network error; deliver buffered fast-path callbacks id=$id"
                )
            } else {
                ad.notifyNoAd(id, skipList, request)
            }
        }
    }
}
