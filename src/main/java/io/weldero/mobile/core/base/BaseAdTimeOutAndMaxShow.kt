/*
 * Abstract ad base that adds per-partner show-frequency caps, delayed refresh and load/show/hide
 * callbacks on top of BaseAd. Frequency records live in listMap, keyed by adConfigId or else id.
 * checkIndexShow gates a show, and updateTimeAndIndexShow counts it and saves the map;
 * updateTimeAndIndexShow is called from updateWhenAdShowed. A load normally starts the timer in
 * callCountDownTask and then ends in updateWhenAdLoaded or updateWhenAdLoadFailed, which both
 * cancel that timer. Success then either hands raw native data to a tracker, shows the ad, or
 * caches it and may schedule a reload. Refresh goes through TimeOutProvider for request-only
 * reloads and through RefreshTimeProvider for view-bound reloads, which branch on the host
 * activity's lifecycle state.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import analytics.MetricsReporter
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeMediationBridge
import io.weldero.mobile.core.mediation.internal.WeldeRoRawNativeMediationTracker
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.RefreshTimeProvider
import io.weldero.mobile.core.utils.SaveListMap
import io.weldero.mobile.core.utils.SkipAdUnitProvider
import io.weldero.mobile.core.utils.SkipConfigStore
import io.weldero.mobile.core.utils.TimeOutProvider
import io.weldero.mobile.report.Metrics
import io.weldero.mobile.testmode.TestModeActivity
import java.util.Date
import kotlinx.coroutines.launch
import adload.LoadCountDownTimer

@Keep
abstract class BaseAdTimeOutAndMaxShow constructor(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
) : BaseAd(
    id = id,
    adCode = adCode,
    appKeyId = appKeyId,
    timeDelay = timeDelay,
    timeOut = timeOut,
    maxShow = maxShow
) {
    /**
     * Frequency records for this partner, keyed by adConfigId and falling back to id; init
     * replaces the empty map with the one SaveListMap returns for getCurrentClassFullName().
     */
    private var listMap: MutableMap<String, Frequency> = mutableMapOf()
    var appDeActiveListener: AppDeActiveListener? = null
    private val rawNativeMediationTracker = WeldeRoRawNativeMediationTracker()
    private var readyToShowAtMs: Long = 0L // ad ready time — for display-time measurement

    /**
     * Load-timeout timer set by callCountDownTask; resetCountDown cancels and clears it on load
     * success, load failure and destroy.
     */
    var countDownTimeOut: CountDownTimer? = null

    init {
        // This runs from the constructor, so an override of getCurrentClassFullName must not read
        // subclass properties, which are not yet initialized here.
        listMap = SaveListMap.getMap(getCurrentClassFullName())
    }

    /**
     * The simple class name keys the persisted frequency map and labels the partner in toLog.
     */
    open fun getCurrentClassFullName(): String =
        javaClass.simpleName

    /**
     * One cap record: maxTime holds the timeOut window in ms, maxShow the cap, timeStart the
     * window start and countShow the shows counted in that window.
     */
    @Keep
    data class Frequency(
        val maxTime: Long = -1,
        val maxShow: Long = -1,
        val timeStart: Long = 0L,
        val countShow: Long = 0L
    )

    /**
     * Text shown on the test-mode screen; ImpressionPer prints cap over window, e.g. maxShow 3 and
     * timeOut 60000 give "3/60000".
     */
    fun toLog(): String {
        return """
            "AdUnit": "$adUnit",
            "PartnerID": "$id",
            "Partner": "${getCurrentClassFullName()}",
            "Refresh/Timeout": "$timeDelay",
            "ImpressionPer": "$maxShow/$timeOut"
    """.trimIndent()
    }

    /**
     * A non-positive limit counts as fresh; otherwise the result is compared with loadTime from
     * updateWhenAdLoaded, e.g. a load 10 s ago with 30000 gives 10000 < 30000, true.
     */
    fun wasLoadTimeLess(numMilliSeconds: Long): Boolean {
        if (numMilliSeconds <= 0) return true
        val dateDifference: Long = Date().time - loadTime
        return dateDifference < numMilliSeconds
    }

    /**
     * Hours are turned into ms, e.g. 2 gives 7200000; there is no guard for zero, so 0 hours gives
     * false unless the clock moved backwards.
     */
    fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000

        return dateDifference < numMilliSecondsPerHour * numHours
    }

    fun updateTimeAndIndexShow() {
        if (listMap[adConfigId ?: id] != null) {
            val checkFrequency = listMap[adConfigId ?: id]!!
            if (checkFrequency.maxShow == maxShow && checkFrequency.maxTime == timeOut) {
                // The stored cap still matches, so count one more show; timeStart is reset only
                // when the count is 0, which is how checkIndexShow's reset leaves it, so the
                // window starts at the first real show. Example: maxShow 3 and count 2 become
                // count 3 with the same timeStart.
                listMap[adConfigId ?: id] = Frequency(
                    maxShow = maxShow,
                    maxTime = timeOut,
                    timeStart = if (checkFrequency.countShow == 0L) System.currentTimeMillis() else checkFrequency.timeStart,
                    countShow = checkFrequency.countShow + 1
                )
            } else {
                // The cap or window changed since the record was written, so the old count is
                // dropped and this show starts a new window.
                listMap[adConfigId ?: id] = Frequency(
                    maxShow = maxShow,
                    maxTime = timeOut,
                    timeStart = System.currentTimeMillis(),
                    countShow = 1
                )
            }
        } else {
            listMap[adConfigId ?: id] = Frequency(
                maxShow = maxShow,
                maxTime = timeOut,
                timeStart = System.currentTimeMillis(),
                countShow = 1
            )
        }
        // The show is also recorded per ad unit, which isAdUnitAllowShow later checks.
        adUnit?.let {
            SkipAdUnitProvider.recordShow(it)
        }
        // Persist the reached per-partner cap while its window is still running,
        // keyed by ad unit and config id.
        val saved = listMap[adConfigId ?: id]
        val unit = adUnit
        val configId = adConfigId
        // Example: timeOut 60000 and maxShow 3, with the third show 20000 ms after timeStart,
        // passes every test and is stored; with a non-positive cap or window, or a missing unit or
        // config id, nothing is stored.
        if (saved != null &&
            System.currentTimeMillis() - saved.timeStart < timeOut &&
            saved.countShow >= maxShow && saved.maxShow > 0L && timeOut > 0L &&
            unit != null && configId != null
        ) {
            SkipConfigStore.putFrequency(unit, configId, saved)
        }
        // Saving comes after all changes to the record; the pending request reload under the same
        // key that reloadAd(request) added is then removed from TimeOutProvider.
        SaveListMap.saveMap(getCurrentClassFullName())
        TimeOutProvider.remove(adConfigId ?: id)
    }

    /**
     * With no adUnit there is no unit-level limit, so showing is allowed.
     */
    private fun isAdUnitAllowShow(): Boolean {
        return adUnit?.let { SkipAdUnitProvider.isAllowToShow(it, System.currentTimeMillis()) }
            ?: true
    }

    /**
     * The cap applies only when both timeOut and maxShow are positive. For a matching record, a
     * window older than timeOut restarts the count at 0, and a full count inside the window
     * returns false before the ad-unit check. Example: maxShow 2, timeOut 60000 and count 2 give
     * false after 30 s, but after 61 s the count is reset. Records changed here are not saved
     * until updateTimeAndIndexShow.
     */
    open fun checkIndexShow(): Boolean {
        // Only check indexShow when maxShow and timeOut are configured
        if (timeOut > 0 && maxShow > 0) {
            LogUtils.d("getAdConfigId() : $adConfigId")
            val loggedFrequency = listMap[adConfigId ?: id]
            if (loggedFrequency != null) {
                LogUtils.d("timeStart : ${loggedFrequency.timeStart}")
                LogUtils.d("time form start : ${(System.currentTimeMillis() - loggedFrequency.timeStart)}")
                LogUtils.d("timeOut : $timeOut")
                // Reset the counter when the stored cap differs from the configured one.
                if (loggedFrequency.maxShow == maxShow && loggedFrequency.maxTime == timeOut) {
                    if (System.currentTimeMillis() - loggedFrequency.timeStart > timeOut) {
                        // Cap window elapsed — reset counter
                        listMap[adConfigId ?: id] = Frequency(
                            timeStart = System.currentTimeMillis(),
                            countShow = 0,
                            maxTime = timeOut,
                            maxShow = maxShow
                        )
                    } else if (loggedFrequency.countShow >= maxShow) {
                        return false
                    }
                } else {
                    listMap[adConfigId ?: id] = Frequency(
                        timeStart = System.currentTimeMillis(),
                        countShow = 0,
                        maxTime = timeOut,
                        maxShow = maxShow
                    )
                }
            } else {
                listMap[adConfigId ?: id] = Frequency(
                    timeStart = System.currentTimeMillis(),
                    countShow = 0,
                    maxTime = timeOut,
                    maxShow = maxShow
                )
            }
        }
        return isAdUnitAllowShow()
    }

    /**
     * One-based index of the next show: 1 with no record, 3 after two counted shows.
     */
    override val countAdShow: Long get() {
        return (listMap[adConfigId ?: id]?.countShow ?: 0) + 1
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun reloadAdForMediationRefresh(adRequest: AdRequest) {
        reloadAd(adRequest)
    }

    /**
     * A timeDelay of -1 turns refresh off. Otherwise a runnable is queued under adConfigId ?: id
     * to run after timeDelay; it clears loaded so isReady reports false, then loads again on
     * WeldeRoAd.scopeMain.
     */
    fun reloadAd(adRequest: AdRequest) {
        if (timeDelay == -1L) {
            LogUtils.d("reloadAd skipped: timeDelay=$timeDelay id=$id adUnit=$adUnit")
            return
        }
        val runnable = Runnable {
            loaded = false
            WeldeRoAd.scopeMain.launch {
                load(adRequest)
            }
        }
        TimeOutProvider.add(
            TimeOutProvider.TimeOut(adConfigId ?: id, runnable),
            timeDelay
        )
    }

    /**
     * Tracked raw payloads and the load timer are released, and the de-activation listener is
     * unregistered; the listener field itself stays set.
     */
    override fun destroy() {
        rawNativeMediationTracker.clear()
        resetCountDown()
        appDeActiveListener?.let { WeldeRoAd.removeAppDeActiveListener(it) }
    }

    override fun isReady(): Boolean {
        return isLoaded()
    }

    /**
     * Show, load and frequency errors first call rejectAd; load and show errors also report a
     * metric, with the screen name taken from the request's context when a request is given. For
     * non-raw requests adConfigId then joins rejectList once, without duplicates, before the list
     * is attached to the error code and the listener is told.
     */
    fun callWhenError(
        adLoaderListener: AdLoaderListener?,
        errorCode: ErrorCode,
        request: AdRequest? = null,
    ) {
        if (errorCode == ErrorCode.SHOW_ERROR || errorCode == ErrorCode.LOADED_ERROR || errorCode == ErrorCode.REJECT_BY_FREQUENCY
        ) {
            rejectAd()
        }
        if (errorCode == ErrorCode.LOADED_ERROR) {
            request?.context?.let {
                timing.screenName =
                    WeldeRoAd.resolveScreenName(it)
            }
            updateReportNet(Metrics.Loader_Error)
        }
        if (errorCode == ErrorCode.SHOW_ERROR) {
            request?.context?.let {
                timing.screenName =
                    WeldeRoAd.resolveScreenName(it)
            }
            updateReportNet(Metrics.Show_Error)
        }
        // Raw-data mediation: this partner is not added to the passback reject list.
        val isRawMediation = request is NativeAdRequest && request.asRawData
        if (isRawMediation) {
            LogUtils.d(
                "[MediationRaw] callWhenError → skip passback reject=${rejectList.joinToString(
                    ","
                )}",
            )
        } else {
            adConfigId?.let {
                if (!rejectList.contains(it)) rejectList.add(it)
            }
        }
        // The list is set on the error code just before onError, so the listener reads the current
        // reject list from it.
        errorCode.rejectList = rejectList
        adLoaderListener?.onError(errorCode)
    }

    /**
     * This variant reports no metric and does not add to rejectList; with a null listener only
     * rejectAd runs.
     */
    fun callWhenError(adShowedListener: AdShowedListener?, errorCode: ErrorCode) {
        if (errorCode == ErrorCode.SHOW_ERROR ||
            errorCode == ErrorCode.LOADED_ERROR ||
            errorCode == ErrorCode.REJECT_BY_FREQUENCY
        ) {
            rejectAd()
        }
        adShowedListener?.let {
            errorCode.rejectList = rejectList
            it.onError(errorCode)
        }
    }

    /**
     * A timeDelay of -1 turns view refresh off. Otherwise the runnable is queued on the view
     * through RefreshTimeProvider under configIndex and acts on the host activity's lifecycle
     * state when it fires.
     */
    fun reloadAd(view: View, adRequest: AdRequest) {
        if (timeDelay == -1L) {
            return
        }
        // lateinit lets the runnable refer to itself, so the CREATED branch can queue it again.
        lateinit var runnable: Runnable
        runnable = Runnable {
            (view.context as? AppCompatActivity)?.apply {
                val lifecycleState = lifecycle.currentState
                when (lifecycleState) {
                    Lifecycle.State.RESUMED -> {
                        // While the screen is resumed, drop this instance and load a new ad for
                        // the request, which shows it and starts the next refresh cycle.
                        destroy()
                        loadAndShow(false, adRequest)
                    }

                    Lifecycle.State.DESTROYED -> {
                        // The host is gone, or the context is not an AppCompatActivity. Drop this
                        // instance and load again without showing (the clone drops a loadAndShow
                        // request's loader listener, which would show the new ad on load).
                        destroy()
                        loadAndShow(false, adRequest.clone())
                    }

                    Lifecycle.State.STARTED -> {
                        // This runnable does not queue itself again in STARTED, so here it ends
                        // without a new load.
                        view.removeCallbacks(null)
                    }

                    // While only CREATED, the same runnable is queued again for another timeDelay,
                    // so the refresh waits until the screen comes back.
                    Lifecycle.State.CREATED -> {
                        RefreshTimeProvider.add(
                            view,
                            RefreshTimeProvider.RefreshTime(configIndex, runnable),
                            timeDelay
                        )
                    }

                    else -> {
                        // INITIALIZED ends here with only a log line and no reload.
                        LogUtils.d("lifecycleState : $lifecycleState")
                    }
                }
            } ?: kotlin.run {
                // The context is not an AppCompatActivity, so no state can be read; this path
                // reloads and shows as in RESUMED.
                destroy()
                loadAndShow(false, adRequest)
            }
        }

        RefreshTimeProvider.add(
            view,
            RefreshTimeProvider.RefreshTime(configIndex, runnable),
            timeDelay
        )
    }

    /**
     * When showing is allowed the ad is shown at once. Otherwise, with the delay check on, an ad
     * older than timeDelay gives LOADED_ERROR instead of onLoaded; e.g. timeDelay 30000 with a
     * load 45 s ago is an error. A non-positive timeDelay always counts as fresh.
     */
    open fun updateWhenAdReady(
        isAllowShow: Boolean,
        request: AdRequest,
        isNeedCheckDelay: Boolean = true,
    ) {
        if (isAllowShow) {
            request.adLoaderListener?.onLoaded()
            show(request)
        } else {
            if (isNeedCheckDelay && wasLoadTimeLess(timeDelay).not()) {
                return callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR)
            }
            request.adLoaderListener?.onLoaded()
        }
    }

    /**
     * Full-screen types report display time once per load, because readyToShowAtMs is zeroed after
     * use. After that loaded is cleared, the cache is emptied and the show listener is told; then
     * the impression and viewability reports run, and the show is counted last.
     */
    open fun updateWhenAdShowed(request: AdRequest) {
        timing.screenName = WeldeRoAd.resolveScreenName(request.context)
        // Display-time: time from ad ready to ad shown (user actually sees the ad)
        val isShowableType = this is BaseInterstitialAd || this is BaseReward || this is BaseOpenAd
        if (isShowableType) {
            // Shared flag on BaseInterstitialAd: set on show and cleared by hide, destroy and show
            // errors.
            BaseInterstitialAd.adShowed = true
            if (readyToShowAtMs > 0L) {
                val displayMs = System.currentTimeMillis() - readyToShowAtMs
                readyToShowAtMs = 0L
                val unit = adUnit
                if (displayMs > 0 && unit != null) {
                    MetricsReporter.reportDisplayTime(unit, timing.screenName, displayMs)
                }
            }
        }
        // A shown ad can't be shown again, so it leaves the loaded state and the cache.
        loaded = false
        cacheListener?.onCacheChange(null)
        adShowedListener?.onAdShowed()

        LogUtils.d("updateReportImpression : $adConfigId")
        updateReportImpression(request)
        // Viewability — ad actually displayed on screen
        updateReportNet(Metrics.Viewability)
        updateTimeAndIndexShow()
    }

    open fun isAllowUpdateReportWhenAdLoaded(): Boolean {
        return true
    }

    /**
     * The ready time and screen name are recorded, and the inventory or prebid metric is reported.
     * Load time is then measured, loadTime is set, loaded becomes true and the timeout timer is
     * cancelled before the ad is delivered, shown or cached.
     */
    open fun updateWhenAdLoaded(
        isAllowShow: Boolean,
        request: AdRequest,
        isReload: Boolean = false,
    ) {
        // Record when this ad became ready — used for display-time measurement in updateWhenAdShowed
        readyToShowAtMs = System.currentTimeMillis()
        timing.screenName = WeldeRoAd.resolveScreenName(request.context)
        if (isAllowUpdateReportWhenAdLoaded()) {
            if (isPrebid().not()) {
                updateReportNet(Metrics.Pa_Inventories)
            } else {
                LogUtils.d("Prebid_Request")
                updateReportNet(Metrics.Prebid_Request)
            }
        }

        // Load time is reported only for a positive startTime and a positive elapsed time, e.g.
        // startTime 1200 ms ago gives 1200. startTime becomes -1, so a second callback reports
        // nothing.
        val loadMs = if (timing.startTime > 0L) {
            (System.currentTimeMillis() - timing.startTime)
                .also { timing.startTime = -1L }
                .takeIf { it > 0L }
        } else null
        if (loadMs != null) updateReportNet(Metrics.Load_Time, durationMs = loadMs)
        loadTime = System.currentTimeMillis()
        loaded = true
        // The timer is cancelled so the load timeout can't fire after this success.
        resetCountDown()
        // A raw-data delivery skips show and cache; onLoaded is called inside the delivery, so it
        // is not repeated here.
        if (deliverRawNativeDataIfRequested(request)) {
            LogUtils.d("deliverRawNativeDataIfRequested ")
            return
        }
        if (isAllowShow) {
            request.adLoaderListener?.onLoaded()
            show(request)
        } else {
            // The ad is not shown now, so it is offered to the cache and, for reloads, the next
            // refresh is queued.
            cacheListener?.onCacheChange(this)
            request.adLoaderListener?.onLoaded()
            if (isReload) {
                reloadAd(request)
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one load timeout runs per instance.
     */
    fun callCountDownTask(maxLoadTime: Long, request: AdRequest) {
        countDownTimeOut?.cancel()
        countDownTimeOut = LoadCountDownTimer(maxLoadTime, this, request)
        countDownTimeOut?.start()
    }

    /**
     * The timer is stopped and the ad is marked not loaded, the error is reported with the request
     * so it gets a metric and a reject entry, and the cache is cleared. Prebid partners also
     * report Prebid_Request on failure, as on success.
     */
    open fun updateWhenAdLoadFailed(request: AdRequest) {
        resetCountDown()
        loaded = false
        callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR, request)
        cacheListener?.onCacheChange(null)

        if (isPrebid()) {
            LogUtils.d("call Prebid_Request with id $id")
            timing.screenName =
                WeldeRoAd.resolveScreenName(request.context)
            updateReportNet(Metrics.Prebid_Request)
        }
    }

    /**
     * With refresh on and a container view, the container is emptied and a view refresh is queued,
     * so the next attempt comes after timeDelay; the cache is always cleared and
     * REJECT_BY_FREQUENCY is reported.
     */
    open fun updateWhenAdRejectFrequency(request: AdRequest, isRefresh: Boolean = true) {
        val container = request.view
        if (isRefresh && container != null) {
            container.removeAllViews()
            reloadAd(container, request)
        }
        cacheListener?.onCacheChange(null)
        callWhenError(request.adLoaderListener, ErrorCode.REJECT_BY_FREQUENCY, request)
    }

    open fun isPrebid(): Boolean {
        return false
    }

    open fun updateWhenAdHide(request: AdRequest) {
        // Ask an open test-mode screen to close
        if (LogUtils.isAdminMode) {
            LocalBroadcastManager.getInstance(request.context)
                .sendBroadcast(Intent("ACTION_CLOSE_TEST_MODE"))
        }

        // The next request is built only from the old context with isAllowLoadNext(true), so none
        // of the old request's listeners are set on it.
        if (request.isAllowLoadNext) {
            // Reset cache state before loading the next ad
            cacheListener?.onCacheChange(null, true)
            load(
                AdRequest(
                    AdRequest.Builder(
                        context = request.context
                    ).isAllowLoadNext(true)
                )
            )
        }
        // The hide time is recorded, and adShowed is cleared so the next full-screen show can set
        // it.
        BaseInterstitialAd.timeShowAd = System.currentTimeMillis()
        BaseInterstitialAd.adShowed = false
        // The ad has left the screen, so app de-activation no longer has to close it.
        appDeActiveListener?.let { WeldeRoAd.removeAppDeActiveListener(it) }
        val listener = adShowedListener
        // Full-screen ads forward the hide to the listener; a rewarded ad hands over the reward
        // earned during this show (null when none was earned).
        if ((this is BaseInterstitialAd || this is BaseOpenAd || this is BaseReward) && listener != null) {
            // Only BaseReward supplies rewardModel; other full-screen types pass null.
            listener.onAdHide((this as? BaseReward)?.rewardModel)
        }
    }

    /**
     * This works like updateWhenAdHide, but it first destroys this instance, sends no test-mode
     * broadcast and doesn't notify adShowedListener.
     */
    open fun updateWhenAdDestroy(request: AdRequest) {
        // The shown ad is released before the next load starts, so the release can't take the
        // next ad's view or state with it.
        destroy()
        if (request.isAllowLoadNext) {
            // Reset cache state before loading the next ad
            cacheListener?.onCacheChange(null, true)
            load(
                AdRequest(
                    AdRequest.Builder(
                        context = request.context
                    ).isAllowLoadNext(true)
                )
            )
        }
        BaseInterstitialAd.timeShowAd = System.currentTimeMillis()
        BaseInterstitialAd.adShowed = false
    }

    /**
     * Delivers the native ad as raw data when the request asks for it.
     * Returns true when the request was handled here.
     */
    private fun deliverRawNativeDataIfRequested(request: AdRequest): Boolean {
        // Requests that are not raw native, or that have no raw listener, return false so the
        // normal show or cache path runs.
        if (request !is NativeAdRequest) return false
        if (!request.asRawData) return false
        val rawDataListener = request.rawDataListener ?: return false
        val baseNative = (this as? BaseNativeAd)
        // When the ad is not a BaseNativeAd or yields no parsed ad, a load error is reported and
        // true is still returned, so the caller neither shows nor caches.
        val parsed = baseNative?.toWeldeRoNativeAd() ?: run {
            callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR, request)
            LogUtils.d(
                "[MediationRaw] deliver empty → callWhenError passback reject=${
                    rejectList.joinToString(
                        ","
                    )
                }",
            )
            return true
        }
        // The parsed ad carries this partner's refresh, cap, window, ad unit and config id, so the
        // receiver can apply them.
        val toDeliver =
            parsed.copy(
                mediationTimeDelayMs = timeDelay,
                mediationMaxShow = maxShow,
                mediationTimeOutMs = timeOut,
                mediationAdUnit = adUnit,
                mediationPartnerConfigId = id
            )
        LogUtils.d(
            "[MediationRaw] deliver partner=${getCurrentClassFullName()} refresh=$timeDelay maxShow=$maxShow timeOut=$timeOut adUnit=$adUnit partnerId=$id",
        )
        // The first callback counts a show, queues the next request reload and registers the
        // refresh scheduler for the ad unit; the second reports a click.
        rawNativeMediationTracker.deliverTrackedPayload(
            toDeliver,
            rawDataListener,
            {
                updateWhenAdShowed(request)
                // Keep the mediation refresh chain going
                reloadAd(request)
                adUnit?.let {
                    WeldeRoNativeMediationBridge.registerRawMediationRefreshScheduler(
                        it,
                        this,
                        request
                    )
                }
            },
            {
                updateReportNet(Metrics.Click)
            }
        )
        // onLoaded comes only after the payload has been handed to the tracker.
        request.adLoaderListener?.onLoaded()
        LogUtils.d("deliverRawNativeDataIfRequested onLoaded")
        return true
    }

    /**
     * Unlike the loader variant, show errors here report no Show_Error metric and add nothing to
     * rejectList.
     */
    open fun updateWhenAdShowError(request: AdRequest) {
        BaseInterstitialAd.adShowed = false
        callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
    }

    /**
     * The log text is built before the admin check. FLAG_ACTIVITY_NEW_TASK is needed when the
     * context is not an Activity.
     */
    fun showLogForAdmin(context: Context) {
        val logPrint = toLog()
        if (LogUtils.isAdminMode.not()) return

        val intent = Intent(context, TestModeActivity::class.java)
        intent.putExtra("TEST_MODE_LOG", logPrint)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun resetCountDown() {
        countDownTimeOut?.cancel()
        countDownTimeOut = null
    }
}
