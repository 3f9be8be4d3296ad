/*
 * Serves as the SDK's single entry point: it sets up logging, preferences, the publisher key and
 * adapters, then routes every ad load for an id through cache fast paths, a network ad model
 * request and passback retries. The init step reads the manifest, loads stored ad configs once,
 * and starts the adapters only when consent allows ad requests. A load first tries the group's
 * last cached AdNetLoader, then a locally cached config, and always issues the full request unless
 * the cached-ad path returned early. The shared state is kept in a few places. adNetGroups holds
 * the nets per id, requestQueues (guarded by lock) parks concurrent SINGLE requests, and
 * lastRequestTimes marks which load session is current. Failed loads come back through
 * handleLoadError, which either ends in NO_AD or retries with a wider reject list.
 */
package io.weldero.mobile.core.api

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.annotation.Keep

import io.weldero.mobile.adapter.prebid.utils.PrebidInterstitialAdActivity
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.AdConfigCache
import io.weldero.mobile.core.utils.AdLoadController
import io.weldero.mobile.core.utils.AppLifecycleObserver
import io.weldero.mobile.core.utils.Constants
import io.weldero.mobile.core.utils.FastPathState
import io.weldero.mobile.core.utils.GoogleMobileAdsConsentManager
import io.weldero.mobile.core.utils.LifecycleRegistrar
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PrefsHelper
import io.weldero.mobile.core.utils.SkipAdUnitProvider
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.FireBaseHelper
import io.weldero.mobile.report.Metrics

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import adapter.AdapterController
import admodel.AdModel
import admodel.AdNetLoader
import adloader.AdLoadForwarder
import adloader.AdModelResultHandler
import adloader.AdRequestRouter
import adloader.NewGroupAdRequestRouter
import adloader.AdConfigLoadJob
import adloader.AppLifecycleListener
import adloader.CachedAdLoadListener
import adloader.ClearViewJob
import adloader.InitResultNotifier
import adloader.InitFlowTask
import adloader.LoadListenerWrapper
import adloader.NetworkInitErrorHandler
import adloader.RejectListHolder
import adloader.RetryAdLoadJob
import adloader.ShowListenerWrapper
import app.networks.NetworkLists
import analytics.CrashReporter
import analytics.MetricsReporter
import app.network.AdModelTask
import app.init.InitGate

import org.json.JSONObject

/**
 * Process-wide SDK state; the companion's eagerly created instance is the one used by the static
 * accessors, and both coroutine scopes share one Job, so cancelling it stops work on both.
 */
class WeldeRoAd {
    /**
     * Written by setCurrentScreenInternal and read by resolveScreenName from any thread; null
     * means the caller's context class name is used instead.
     */
    @Volatile
    private var screenName: String? = null
    /**
     * One AdModel per ad id, each holding the loaders merged by upsertAdNet; copy-on-write so
     * find() can iterate while other coroutines append groups.
     */
    internal val adNetGroups = CopyOnWriteArrayList<AdModel>()
    /**
     * A plain HashMap, so every read and write happens inside synchronized(lock); an entry for an
     * id marks a load in progress, and its queue holds SINGLE requests waiting on it.
     */
    private val requestQueues = HashMap<String, ConcurrentLinkedQueue<AdRequest>>()
    private val lock = Any()

    internal val adConfigCache = AdConfigCache()
    /**
     * Maps an id to the System.nanoTime stamp of its newest full load, so callbacks from an older
     * session can tell they are stale.
     */
    internal val lastRequestTimes = ConcurrentHashMap<String, Long>()

    private val job = Job()
    internal val scopeMain = CoroutineScope(Dispatchers.Main + job)
    internal val scopeBackground = CoroutineScope(Dispatchers.IO + job)

    internal var debugEnabled: Boolean = false
    internal var initAdListener: InitAdListener? = null

    private var appVersion = ""
    /**
     * Sent as the device parameter of the get-ad URL via Companion.device.
     */
    internal var device: String = "mobile"
    internal var ortbUrl: String = ""
    internal val appDeActiveListeners = CopyOnWriteArrayList<AppDeActiveListener>()

    internal val adController: AdControllerImpl = AdControllerImpl(this)

    @Keep
    fun setIsDebug(isDebug: Boolean): WeldeRoAd = apply { debugEnabled = isDebug }

    @Keep
    fun setInitAdListener(listener: InitAdListener): WeldeRoAd = apply { initAdListener = listener }

    @Keep
    fun init(context: Context) {
        Log.d("[Adapter]", "init was called")
        setupSdk(context)
    }

    /**
     * Order matters: preferences must be assigned before the hydration check reads them, and the
     * key must resolve before anything else is started, because a missing key throws and aborts
     * the rest of setup.
     */
    private fun setupSdk(context: Context) {
        LogUtils.enableDebug(debugEnabled)
        BaseInterstitialAd.adShowed = false
        FireBaseHelper.init(context)
        // The preferences object is assigned before isInitialized is set, so the hydration guard
        // below never sees the flag without a usable store.
        PrefsHelper.sharedPreferences = context.getSharedPreferences("pub_star_prefs", Context.MODE_PRIVATE)
        PrefsHelper.isInitialized = true

        // In debug the key is a fixed placeholder; otherwise a blank or missing meta-data value
        // reports INIT_ERROR to the listener and then throws, so no cache, consent or adapter work
        // happens.
        key = if (debugEnabled) {
            "YOUR_DEBUG_APP_ID"
        } else {
            val value = Utils.getMetaData(context).getString("io.weldero.key")
            if (value.isNullOrBlank()) {
                initAdListener?.onError(ErrorCode.INIT_ERROR)
                throw IllegalStateException("Missing required meta-data 'io.weldero.key' in AndroidManifest.xml")
            }
            value
        }
        LogUtils.isDevMode = Utils.getMetaData(context).getBoolean(Constants.WELDERO_DEV_MODE)
        // Any failure reading the package version leaves appVersion empty rather than failing
        // init.
        appVersion = runCatching { Utils.getAppVersion(context) }.getOrElse { "" }

        CrashReporter.install(context)

        // Load the cached ad configs from SharedPreferences once.
        val cache = adConfigCache
        // The plain get() skips the atomic call once hydration has happened, and compareAndSet
        // lets only one caller proceed, so stored configs are read at most once per cache.
        if (PrefsHelper.isInitialized && !cache.hydrated.get() && cache.hydrated.compareAndSet(false, true)) {
            // The stored value is a JSON object whose values are JSON objects serialized as
            // strings, e.g. {"k":"{\"configId\":\"c1\"}"} yields adConfigs["k"] = {configId:c1};
            // empty values are skipped.
            val cachedJson = PrefsHelper.sharedPreferences.getString("TAG_AD_CONFIG_CACHE_JSON", null)
            if (!cachedJson.isNullOrEmpty()) {
                try {
                    val jsonObject = JSONObject(cachedJson)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val entryKey = keys.next()
                        val entryJson = jsonObject.optString(entryKey, "")
                        if (entryJson.isNotEmpty()) {
                            cache.adConfigs[entryKey] = JSONObject(entryJson)
                        }
                    }
                    LogUtils.d("[AdConfigCache]", "Hydrated ${cache.adConfigs.size} entries from SharedPreferences")
                } catch (e: Exception) {
                    LogUtils.d("[AdConfigCache]", "Hydrate failed, clearing prefs key: ${e.message}")
                    cache.adConfigs.clear()
                    PrefsHelper.clearAdConfigCache()
                }
            }
        }

        // When InitGate.initialized is true, the listener gets onDone. Adapter init and lifecycle
        // registration are then skipped; cache hydration has already run.
        if (InitGate.initialized) {
            initAdListener?.onDone()
            return
        }

        // Built before the consent check but only handed to AdapterController when ads may be
        // requested.
        val errorHandler = NetworkInitErrorHandler(this@WeldeRoAd)

        // Without consent the listener gets CONSENT_NOT_SETTING and no init flow, lifecycle hooks
        // or adapters are started.
        if (GoogleMobileAdsConsentManager.getInstance(context).canRequestAds()) {
            // Runs on the IO scope while adapter initialization proceeds on this thread, so
            // neither waits for the other.
            scopeBackground.launch { InitFlowTask(this@WeldeRoAd, context).run() }
            registerAppLifecycleCallbacks(context)

            AdapterController.initialize(
                NetworkLists.defaultNetworks,
                WelderoAdapterConfig(debugEnabled, context),
                { LogUtils.d("[Adapter]", "AdapterController.initialize onCompleted") },
                errorHandler,
            )
        } else {
            initAdListener?.onError(ErrorCode.CONSENT_NOT_SETTING)
        }
    }

    private fun registerAppLifecycleCallbacks(context: Context) {
        // A context whose application context is not an Application skips the whole step,
        // including the hidden activity launch.
        val application = context.applicationContext as? Application ?: return

        // Start the prebid activity without UI.
        val intent = Intent(context, PrebidInterstitialAdActivity::class.java)
        LogUtils.d("call noUI")
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android; the NoUI action tells the activity to start without UI, per the comment above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "NoUI"
        context.startActivity(intent)

        WeldeRoAdManager.getScopeMain().launch { LifecycleRegistrar(application).register() }
        val listener = AppLifecycleListener(context, this)
        // A new listener is built on every call, so this check only prevents a second copy when
        // AppLifecycleListener's equals treats two instances as equal.
        if (!AppLifecycleObserver.observers.contains(listener))
            AppLifecycleObserver.observers.add(listener)
    }

    /**
     * Takes every queued request for the id and drops the map entry, which ends the loading state;
     * a missing or empty queue returns an empty list and also clears the entry.
     */
    internal fun drainRequests(id: String): List<AdRequest> {
        synchronized(lock) {
            val queue = requestQueues[id] ?: return emptyList()
            if (queue.isEmpty()) {
                requestQueues.remove(id)
                return emptyList()
            }
            val result = mutableListOf<AdRequest>()
            var req = queue.poll()
            while (req != null) {
                result.add(req)
                req = queue.poll()
            }
            if (queue.isEmpty()) requestQueues.remove(id)
            return result
        }
    }

    /**
     * Merges a freshly parsed loader into the id's group and then starts its load; nets are
     * matched with indexOf, so AdNetLoader equality decides whether a net counts as already known.
     */
    internal fun upsertAdNet(id: String, adRequest: AdRequest, adNet: AdNetLoader, adLoaderListener: AdLoaderListener) {
        val group = adNetGroups.find { it.id == id }
        if (group != null) {
            val nets = group.adNets
            val index = nets.indexOf(adNet)
            if (index > -1) {
                val existingNet = nets[index]
                // Time fields must all match (maxShowTime, timeoutMs, timeDelay) and type/format
                // must both match for the in-place cases; anything else is treated as a different
                // net.
                val sameTimeFields = adNet.maxShowTime == existingNet.maxShowTime &&
                        adNet.timeoutMs == existingNet.timeoutMs &&
                        adNet.timeDelay == existingNet.timeDelay
                val sameTypeFormat = adNet.netTypeAd == existingNet.netTypeAd &&
                        adNet.partnerUnitFormat == existingNet.partnerUnitFormat

                val netToLoad: AdNetLoader
                // Same limits and type but a new configId: the incoming net takes over the old
                // slot and keeps its configIndex, e.g. replacing slot 2 leaves configIndex 2.
                if (sameTimeFields && sameTypeFormat && adNet.configId != existingNet.configId) {
                    adNet.configIndex = existingNet.configIndex
                    nets[index] = adNet
                    netToLoad = adNet
                } else if (sameTimeFields) {
                    LogUtils.d("sameLimits : ${existingNet.netTypeAd} ${existingNet.format}")
                    if (sameTypeFormat) {
                        LogUtils.d("sameType")
                        if (existingNet.configId == adNet.configId) {
                            // For an identical configId, the new net replaces the old one only if
                            // they differ beyond clicked state; otherwise the existing net stays
                            // and its prebidConfig is merged with the incoming one through
                            // Utils.applyFrom.
                            if (!existingNet.equalsIgnoreClicked(adNet)) {
                                adNet.configIndex = existingNet.configIndex
                                nets[index] = adNet
                            } else {
                                existingNet.prebidConfig?.let { Utils.applyFrom(it, adNet.prebidConfig) }
                            }
                        }
                        netToLoad = nets[index]
                        // Moving the chosen net to the end makes it the one loadAd's fast path
                        // picks with lastOrNull on the next SINGLE request.
                        Collections.swap(nets, index, nets.size - 1)
                    } else {
                        // A MULTIPLE request keeps both nets, and the appended net's configIndex
                        // is the old list size, e.g. 3 nets give index 3; a SINGLE request
                        // overwrites the slot.
                        if (adRequest.requestType == AdRequest.RequestType.MULTIPLE) {
                            adNet.configIndex = nets.size.toLong()
                            nets.add(adNet)
                        } else {
                            adNet.configIndex = existingNet.configIndex
                            nets[index] = adNet
                        }
                        netToLoad = adNet
                    }
                } else {
                    LogUtils.d("other : ${existingNet.netTypeAd} ${existingNet.format}")
                    if (adRequest.requestType == AdRequest.RequestType.MULTIPLE) {
                        adNet.configIndex = nets.size.toLong()
                        nets.add(adNet)
                    } else {
                        adNet.configIndex = existingNet.configIndex
                        nets[index] = adNet
                    }
                    netToLoad = adNet
                }
                // An existing net id reloads through AdConfigLoadJob, a new net in a known group
                // through AdRequestRouter, and a new group through NewGroupAdRequestRouter.
                scopeMain.launch { AdConfigLoadJob(this@WeldeRoAd, netToLoad, adRequest, adLoaderListener)() }
            } else {
                // An unknown net in a known group is appended with configIndex equal to the list
                // size before adding.
                adNet.configIndex = nets.size.toLong()
                nets.add(adNet)
                scopeMain.launch { AdRequestRouter(this@WeldeRoAd, adNet, adRequest, adLoaderListener).route() }
            }
        } else {
            // A new group always starts at configIndex 0 with this net as its only member.
            adNet.configIndex = 0L
            val newGroup = mutableListOf(adNet)
            adNetGroups.add(AdModel(id, newGroup))
            scopeMain.launch { NewGroupAdRequestRouter(this@WeldeRoAd, adNet, adRequest, adLoaderListener).route() }
        }
    }

    /**
     * Three routes in order: the cached-ad fast path (returns early), the cached-config fast path,
     * and the network request, which always runs once the first route is not taken.
     */
    internal fun loadAd(id: String, skipAdUnits: MutableList<String>, adRequest: AdRequest) {
        // Fast path for SINGLE requests: if a cached AdNet exists, skip the ad model request.
        if (adRequest.requestType == AdRequest.RequestType.SINGLE) {
            // Only SINGLE requests use this path. The net must still hold a cachedAd that is not
            // passed back, otherwise the full ad model request below runs.
            val cachedGroup = adNetGroups.find { it.id == id }
            // Takes the last net because upsertAdNet swaps the most recently reused net to the end
            // of the list.
            val cachedNet = cachedGroup?.adNets?.lastOrNull()
            // A net whose configId is already in the skip list has been passed back for this
            // request, so it is not reused.
            if (cachedNet != null && cachedNet.cachedAd != null && cachedNet.configId !in skipAdUnits) {
                val startedAtMs = System.currentTimeMillis()
                LogUtils.d("[Perf]", "GetAdModelTask skipped (use cached ad) for id=$id")
                // This route returns without stamping lastRequestTimes, so any earlier full load
                // for the id remains the current session.
                cachedNet.requestLoad(
                    adRequest.clone(
                        CachedAdLoadListener(
                            startedAtMs,
                            this,
                            adRequest,
                            id,
                            skipAdUnits,
                        )
                    )
                )
                return
            }
        }

        val startedAtNs = System.nanoTime()
        // Stamping here makes any older session for the id stale: its isSessionActive check now
        // returns false.
        lastRequestTimes[id] = startedAtNs
        // Shared by the controller and any FastPathState so either side can invalidate the
        // cached-config result.
        val fastPathInvalidated = AtomicBoolean(false)

        val rejectAdUnitsWrapper = RejectListHolder(id, skipAdUnits)
        val isSessionActive: () -> Boolean = { isLatestRequest(id, startedAtNs) }

        val createInnerListener: () -> AdLoaderListener = {
            createLoaderListener(id, skipAdUnits, adRequest)
        }
        val mergeLoad: (AdNetLoader, AdLoaderListener) -> Unit = { newAdNet, listener ->
            mergeAdNetAndLoad(id, adRequest, newAdNet, listener)
        }

        // Per-load controller for the fast path.
        val controller = AdLoadController(
            adConfigCache,
            scopeMain,
            id,
            startedAtNs,
            skipAdUnits,
            fastPathInvalidated,
            rejectAdUnitsWrapper,
            isSessionActive,
            createInnerListener,
            mergeLoad,
        )

        // Attempt fast-path using locally cached config (if available).
        val cacheKey = id + "|" + Utils.convertToSkipConfigs(skipAdUnits)
        val cachedConfigJson = adConfigCache.adConfigs[cacheKey]
        if (cachedConfigJson != null) {
            try {
                val configId = cachedConfigJson.optString("configId", "")
                val cachedAdNet = Utils.parseAdNetConfig(
                    cachedConfigJson,
                    rejectAdUnitsWrapper,
                    false
                )
                // The cached config is used only when the parsed net reports isEnabled false and
                // SkipAdUnitProvider allows a show for this id now.
                if (!cachedAdNet.isEnabled && SkipAdUnitProvider.isAllowToShow(
                        id,
                        System.currentTimeMillis()
                    )
                ) {
                    val fastPathState = FastPathState(
                        id,
                        configId,
                        fastPathInvalidated,
                        skipAdUnits,
                        createInnerListener(),
                        scopeMain,
                        isSessionActive,
                    )
                    // Stored on the controller so the network result handler can find it; if the
                    // network result already arrived, the cached load is delivered at once instead
                    // of waiting.
                    controller.lastLoadResult.set(fastPathState)
                    mergeLoad(cachedAdNet, fastPathState.fastPathListener)
                    if (controller.networkResultReady.get()) {
                        fastPathState.deliverCachedLoad()
                    }
                }
            } catch (e: Exception) {
                adConfigCache.adConfigs.remove(cacheKey)
                adConfigCache.scheduleFlush()
            }
        }

        val startTimeMs = System.currentTimeMillis()
        val adRequestedList = Utils.convertToSkipConfigs(skipAdUnits)
        // The handler gets its own copy of the reject list, separate from the caller's
        // skipAdUnits, which it also receives.
        val rejectAdUnits = skipAdUnits.toMutableList()

        val fetchAdModelTask = AdModelTask(
            AdModelResultHandler(
                this,
                id,
                rejectAdUnits,
                skipAdUnits,
                adRequest,
                startedAtNs,
                controller,
                startTimeMs,
            )
        )

        val geo = Utils.GEO
        // Requests without a context send no screen name.
        val screen = adRequest.context?.let { resolveScreenName(it) }
        val urlGetAd = Constants.createURLGetAd(id, geo, Companion.device, adRequestedList, screen)
        fetchAdModelTask.execute(Pair(urlGetAd, rejectAdUnitsWrapper))
    }

    private fun createLoaderListener(id: String, skipAdUnits: MutableList<String>, adRequest: AdRequest): AdLoaderListener = AdLoadForwarder(this, id, skipAdUnits, adRequest)

    /**
     * Ends an id's load as NO_AD: the caller's skip list is cleared, every parked request is
     * failed, and draining removes the queue so the next request starts a fresh load.
     */
    internal fun notifyNoAd(id: String, skipAdUnits: MutableList<String>, adRequest: AdRequest) {
        skipAdUnits.clear()
        drainRequests(id).forEach { it.adLoaderListener?.onError(ErrorCode.NO_AD) }
        adRequest.adLoaderListener?.onError(ErrorCode.NO_AD)
    }

    private fun mergeAdNetAndLoad(id: String, adRequest: AdRequest, adNet: AdNetLoader, adLoaderListener: AdLoaderListener) {
        LogUtils.d("mergeAdNetIntoModelAndLoad ... with $id")
        upsertAdNet(id, adRequest, adNet, adLoaderListener)
    }

    /**
     * NO_AD and NO_VIEW_TO_ATTACH end the request: the error's rejectList is emptied, views are
     * cleared, and the load listener is told, or the show listener when there is no load listener.
     */
    internal fun handleLoadError(adRequest: AdRequest, rejectAdUnits: List<String>, id: String, startedAtMs: Long, adError: ErrorCode) {
        when (adError) {
            ErrorCode.NO_AD, ErrorCode.NO_VIEW_TO_ATTACH -> {
                adError.rejectList.clear()
                scopeMain.launch { ClearViewJob(adRequest)() }
                if (adRequest.adLoaderListener != null) {
                    adRequest.adLoaderListener?.onError(adError)
                } else {
                    adRequest.adShowedListener?.onError(adError)
                }
            }

            else -> {
                // Other errors retry with the union of both lists, without duplicates, e.g. ["a"]
                // plus ["a","b"] gives ["a","b"].
                val rejectAdUnitsWrapper = rejectAdUnits.toMutableList()
                adError.rejectList.forEach { netType ->
                    if (!rejectAdUnitsWrapper.contains(netType)) rejectAdUnitsWrapper.add(netType)
                }
                LogUtils.d("call passback : ${Utils.convertToSkipConfigs(rejectAdUnitsWrapper)}")
                loadAndShowWithPassback(id, rejectAdUnitsWrapper, adRequest, startedAtMs)
            }
        }
    }

    internal fun loadAndShowWithPassback(id: String, skipAdUnits: MutableList<String>, adRequest: AdRequest, startedAtMs: Long) {
        val asRawData = adRequest is NativeAdRequest && adRequest.asRawData
        var newRequest: AdRequest = adRequest
        // The wrappers and retry job read the request through { newRequest }, so once this
        // assignment runs they all see the clone, not the original.
        newRequest = adRequest.clone(
            LoadListenerWrapper(adRequest, startedAtMs, id, { newRequest }, asRawData, this, skipAdUnits),
            ShowListenerWrapper(startedAtMs, this, adRequest, id, skipAdUnits),
        )
        scopeBackground.launch { RetryAdLoadJob(this@WeldeRoAd, id, skipAdUnits, { newRequest })() }
    }

    /**
     * Creates an empty queue if none exists, which marks the id as loading for enqueueIfLoading.
     */
    internal fun ensureQueue(id: String) { synchronized(lock) { requestQueues.getOrPut(id) { ConcurrentLinkedQueue() } } }

    private fun pushRequest(id: String, adRequest: AdRequest) {
        synchronized(lock) {
            val queue = requestQueues.getOrPut(id) { ConcurrentLinkedQueue() }
            // Relies on AdRequest equality, so the same request is never queued twice.
            if (!queue.contains(adRequest)) {
                queue.offer(adRequest)
                LogUtils.d("push ... " + queue.size)
            }
        }
    }

    /**
     * Queues a SINGLE request while a load for the same id is running.
     * Returns false when no load is running; a queue is then created for the id.
     */
    internal fun enqueueIfLoading(adRequest: AdRequest, id: String): Boolean {
        // Non-SINGLE requests are never queued and always start their own load.
        if (adRequest.requestType != AdRequest.RequestType.SINGLE) {
            return false
        }
        // The map is read, and the request pushed or the queue made, under one hold of the lock,
        // so a concurrent enqueue or drain for the id cannot interleave.
        synchronized(lock) {
            val queue = requestQueues[id]
            if (queue != null) {
                if (!queue.contains(adRequest)) {
                    // pushRequest takes the same lock again, which the JVM monitor allows for the
                    // holding thread; the Requests metric is reported only for a newly queued
                    // request.
                    pushRequest(id, adRequest)
                    MetricsReporter.reportAdMetric(Metrics.Requests, id, resolveScreenName(adRequest.context))
                }
                // Returns true even if the request was already queued, so the caller does not
                // start a second load.
                return true
            }
            // The first caller creates the queue and gets false, meaning it must run the load
            // itself.
            ensureQueue(id)
            return false
        }
    }

    private fun isLatestRequest(id: String, startedAtNs: Long): Boolean {
        // Only the session whose nanoTime stamp is still stored for the id counts as latest.
        return lastRequestTimes[id] == startedAtNs
    }

    internal fun handleInitResult(isSuccess: Boolean) {
        // Listener delivery happens on the main scope regardless of the calling thread.
        scopeMain.launch { InitResultNotifier(isSuccess, this@WeldeRoAd)() }
    }

    @Keep
    companion object {
        @JvmStatic
        val instance: WeldeRoAd = WeldeRoAd()

        @JvmStatic
        val adController: AdControllerImpl
            get() = instance.adController

        /**
         * Publisher key read from the manifest meta-data.
         */
        @JvmStatic
        var key: String = "io.weldero.key"
            private set

        @JvmStatic
        val ORTBUrl: String
            get() = instance.ortbUrl

        internal val appVersion: String
            get() = instance.appVersion

        internal val device: String
            get() = instance.device

        internal fun setCurrentScreenInternal(screenName: String?) {
            // Whitespace is trimmed, and a blank name becomes null so resolveScreenName falls back
            // to the context's class name.
            instance.screenName = screenName?.trim()?.takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        @Keep
        fun resolveScreenName(context: Context): String = instance.screenName ?: context.javaClass.simpleName

        @JvmStatic
        @get:Keep
        val scopeMain: CoroutineScope
            get() = instance.scopeMain

        @JvmStatic
        @get:Keep
        val scopeBackground: CoroutineScope
            get() = instance.scopeBackground

        @JvmStatic
        @Keep
        fun addAppDeActiveListener(listener: AppDeActiveListener) {
            val list = instance.appDeActiveListeners
            // The contains check keeps a listener from being added twice on repeated calls.
            if (!list.contains(listener)) list.add(listener)
        }

        @JvmStatic
        @Keep
        fun removeAppDeActiveListener(listener: AppDeActiveListener) {
            val list = instance.appDeActiveListeners
            if (list.contains(listener)) list.remove(listener)
        }
    }
}
