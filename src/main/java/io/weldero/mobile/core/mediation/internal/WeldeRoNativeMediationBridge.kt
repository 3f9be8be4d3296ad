/*
 * Loads native ads for mediation keys as raw data through WeldeRoAd.adController and passes each
 * result to every listener subscribed under that key. loadNative adds the listener and starts a
 * load only if none is in flight for the key. notifySubscribersLoaded and notifySubscribersError
 * clear that flag and notify a snapshot of the list. Display and click callbacks are stored under
 * random tokens that are copied onto the ad, and reportDisplayed and reportClicked look them up
 * later. Refresh schedulers are kept per placement key so refresh can restart after a terminal
 * error.
 */
package io.weldero.mobile.core.mediation.internal

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import app.mediation.bridge.NativeAdKeyListener
import app.mediation.bridge.NativeAdLoaderListener
import app.mediation.bridge.RawMediationRefreshScheduler
import app.mediation.bridge.RefreshReloadJob
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * Mediation-only native loading, subscriber fan-out and display/click tracking.
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object WeldeRoNativeMediationBridge {

    /**
     * Both maps are keyed by the random UUID tokens from attachDisplayTracker and
     * attachClickTracker, not by placement key, so clearNativeMediationSubscribers leaves them
     * untouched.
     */
    private val nativeDisplayCallbacks = ConcurrentHashMap<String, Runnable>()
    private val nativeClickCallbacks = ConcurrentHashMap<String, Runnable>()
    /** [NativeAdDataListener] subscribers per mediation/placement key. */
    private val nativeMediationSubscribers = ConcurrentHashMap<String, MutableList<NativeAdDataListener>>()
    /**
     * A key is in this set from the start of a load until a notify call,
     * clearNativeMediationSubscribers or clearMediationLoadInFlight removes it.
     */
    private val nativeMediationLoadsInFlight = ConcurrentHashMap.newKeySet<String>()
    private val rawMediationRefreshSchedulers =
        ConcurrentHashMap<String, RawMediationRefreshScheduler>()

    /** Loads native for mediation; [listener] is invoked from [notifySubscribersLoaded] / [notifySubscribersError]. */
    @JvmStatic
    fun loadNative(context: Context, key: String, listener: NativeAdDataListener) {
        // compute runs atomically for the key and creates the list on first use. The listener is
        // added even when a load is already pending, so it receives that pending result. Adding
        // the same listener twice means it is notified twice.
        val subscribers =
            nativeMediationSubscribers.compute(key) { _, existing ->
                (existing ?: CopyOnWriteArrayList<NativeAdDataListener>()).apply { add(listener) }
            }!!
        // Coalesce repeated loads while one is pending so subscribers do not fan-out to multiple ready events.
        val shouldLoad = synchronized(subscribers) {
            // The check and the add happen under the list's lock, so of two concurrent callers for
            // one key only one gets true and starts a request.
            if (nativeMediationLoadsInFlight.contains(key)) {
                false
            } else {
                nativeMediationLoadsInFlight.add(key)
                true
            }
        }
        if (!shouldLoad) {
            LogUtils.d(
                "WeldeRoNativeMediationBridge loadNative coalesced (in-flight) for $key, subscribers=${subscribers.size}",
            )
            return
        }
        // Raw-data mode with isAllowLoadNext(false) asks for one raw result for this key, and the
        // key-bound listener carries the key with it.
        val rawListener = NativeAdKeyListener(key)
        val request =
            NativeAdRequest.Builder(context = context)
                .asRawData(true)
                .rawDataListener(rawListener)
                .isAllowLoadNext(false)
                .adLoaderListener(NativeAdLoaderListener(rawListener))
                .build()
        LogUtils.d("WeldeRoNativeMediationBridge loadNative with $key")
        WeldeRoAd.adController.loadAndShow(key, request)
    }

    @JvmStatic
    fun registerRawMediationRefreshScheduler(
        placementKey: String,
        partner: BaseAdTimeOutAndMaxShow,
        request: AdRequest,
    ) {
        // A blank key is ignored. A new registration for the same key replaces the earlier
        // scheduler.
        if (placementKey.isBlank()) return
        rawMediationRefreshSchedulers[placementKey] = RawMediationRefreshScheduler(WeakReference(partner), request)
    }

    @JvmStatic
    fun scheduleRawMediationRefreshAfterTerminalError(placementKey: String) {
        val scheduler = rawMediationRefreshSchedulers[placementKey] ?: run {
            LogUtils.d("[MediationBridge] refresh reschedule skip key=$placementKey")
            return
        }
        val partner = scheduler.partnerRef.get()
        // The partner is held weakly, so the reference can be cleared once it is collected. A
        // timeDelay of zero or less means no refresh is scheduled.
        if (partner == null || partner.timeDelay <= 0L) {
            LogUtils.d(
                "[MediationBridge] refresh reschedule skip key=$placementKey (no partner)",
            )
            return
        }
        LogUtils.d(
            "[MediationBridge] refresh reschedule after terminal error key=$placementKey " +
                "delayMs=${partner.timeDelay}",
        )
        // Builds a RefreshReloadJob for the partner and scheduler and invokes it inside a
        // coroutine on WeldeRoAd.scopeMain, so this method returns at once.
        WeldeRoAd.scopeMain.launch {
            RefreshReloadJob(partner, scheduler)()
        }
    }

    fun notifySubscribersLoaded(key: String, data: WeldeRoNativeAd) {
        // toList takes a snapshot, so listeners added during fan-out wait for the next result.
        // Subscribers are not removed here and keep receiving later results for the key until
        // clearNativeMediationSubscribers.
        val subscribers = nativeMediationSubscribers[key]?.toList().orEmpty()
        // Release in-flight before fan-out so a new loadNative(key) can start immediately.
        nativeMediationLoadsInFlight.remove(key)
        LogUtils.d("[MediationBridge] notify key=$key subscribers=${subscribers.size}")
        subscribers.forEach { listener ->
            LogUtils.d(
                "[MediationBridge] fan-out key=$key source=${data.source} refresh=${data.mediationTimeDelayMs} maxShow=${data.mediationMaxShow}/${data.mediationTimeOutMs}",
            )
            listener.onLoaded(data)
        }
    }

    fun notifySubscribersError(key: String, code: ErrorCode) {
        // Same snapshot and in-flight release as the loaded path, but each listener gets onError
        // with the code.
        val subscribers = nativeMediationSubscribers[key]?.toList().orEmpty()
        nativeMediationLoadsInFlight.remove(key)
        LogUtils.d("[MediationBridge] notify key=$key subscribers=${subscribers.size} error=$code")
        subscribers.forEach { it.onError(code) }
    }

    @JvmStatic
    fun clearNativeMediationSubscribers(key: String) {
        // Drops the listeners, the pending flag and the refresh scheduler for the key together.
        nativeMediationSubscribers.remove(key)
        nativeMediationLoadsInFlight.remove(key)
        rawMediationRefreshSchedulers.remove(key)
    }

    @JvmStatic
    fun clearMediationLoadInFlight(key: String) {
        // Leaves subscribers in place but allows the next loadNative for the key to start a fresh
        // request even if an earlier one is still pending.
        nativeMediationLoadsInFlight.remove(key)
    }

    @JvmStatic
    fun attachDisplayTracker(
        data: WeldeRoNativeAd,
        onDisplayed: Runnable,
    ): WeldeRoNativeAd {
        // Each call stores a new entry, and the entry stays until removeDisplayTracker or
        // reportDisplayed removes it.
        val token = UUID.randomUUID().toString()
        nativeDisplayCallbacks[token] = onDisplayed
        return data.copy(trackingToken = token)
    }

    @JvmStatic
    fun attachClickTracker(
        data: WeldeRoNativeAd,
        onClicked: Runnable,
    ): WeldeRoNativeAd {
        val token = UUID.randomUUID().toString()
        nativeClickCallbacks[token] = onClicked
        // The returned copy also carries reportClickAction wrapping onClicked, so reportClicked
        // can run it without looking up the map.
        return data.copy(
            clickTrackingToken = token,
            reportClickAction = Runnable { onClicked.run() },
        )
    }

    @JvmStatic
    fun removeClickTracker(token: String?) {
        if (token.isNullOrBlank()) return
        nativeClickCallbacks.remove(token)
    }

    @JvmStatic
    fun removeDisplayTracker(token: String?) {
        if (token.isNullOrBlank()) return
        nativeDisplayCallbacks.remove(token)
    }

    @JvmStatic
    fun hasDisplayTracker(token: String?): Boolean =
        !token.isNullOrBlank() && nativeDisplayCallbacks.containsKey(token)

    @JvmStatic
    fun reportDisplayed(data: WeldeRoNativeAd?) {
        val token = data?.trackingToken ?: return
        // remove-then-run makes the display callback fire at most once per token. A second report,
        // null data or a missing token does nothing.
        nativeDisplayCallbacks.remove(token)?.run()
    }

    @JvmStatic
    fun reportClicked(data: WeldeRoNativeAd?) {
        // reportClickAction takes priority and returns early, so the token lookup below runs only
        // for data without an action. Click callbacks are never removed on use and can fire on
        // every click.
        data?.reportClickAction?.let { action ->
            action.run()
            return
        }
        // The map lookup misses after removeClickTracker has dropped the token, and then only a
        // debug line is logged.
        data?.clickTrackingToken?.let { token ->
            val callback = nativeClickCallbacks[token]
            if (callback == null) {
                LogUtils.d(
                    "WeldeRoNativeMediationBridge",
                    "reportClicked: no callback for token (map miss \u2014 stale adapter vs refresh?)",
                )
            } else {
                callback.run()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun nativeMediationDebugToLog(
        adUnit: String?,
        partnerId: String,
        source: WeldeRoNativeAd.Source,
        timeDelay: Long = -1L,
        maxShow: Long = -1L,
        timeOut: Long = -1L,
    ): String {
        // The when covers every Source. DIRECT uses a literal name, while the other values go
        // through Utils.changeClass.
        val partner = when (source) {
            WeldeRoNativeAd.Source.ADMOB -> Utils.changeClass("AdmobNative")
            WeldeRoNativeAd.Source.MAX -> Utils.changeClass("MAXNative")
            WeldeRoNativeAd.Source.PREBID -> Utils.changeClass("PrebidNative")
            WeldeRoNativeAd.Source.FACEBOOK -> Utils.changeClass("FanNative")
            WeldeRoNativeAd.Source.PANGLE -> Utils.changeClass("PangleNative")
            WeldeRoNativeAd.Source.INMOBI -> Utils.changeClass("InMobiNative")
            WeldeRoNativeAd.Source.VUNGLE -> Utils.changeClass("VungleNative")
            WeldeRoNativeAd.Source.MINTEGRAL -> Utils.changeClass("MintegralNative")
            WeldeRoNativeAd.Source.APPODEAL -> Utils.changeClass("AppodealNative")
            WeldeRoNativeAd.Source.YANDEX -> Utils.changeClass("YandexNative")
            WeldeRoNativeAd.Source.DIRECT -> "DirectNative"
        }
        // Builds JSON-style key/value lines without braces, and trimIndent strips the shared
        // indent. A null adUnit prints as empty, and -1 marks a timing value that was not
        // supplied.
        return """
            "AdUnit": "${adUnit.orEmpty()}",
            "PartnerID": "$partnerId",
            "Partner": "$partner",
            "Refresh/Timeout": "$timeDelay",
            "ImpressionPer": "$maxShow/$timeOut"
        """.trimIndent()
    }

    /** Overload for a [WeldeRoNativeAd] delivered for a mediation key; blank values fall back to the placement key. */
    @JvmStatic
    fun nativeMediationDebugToLog(data: WeldeRoNativeAd, placementKeyFallback: String?): String {
        // Example: a fallback of "" or null gives "unknown". With mediationAdUnit null, AdUnit
        // then prints "unknown". Each field falls back separately.
        val key = placementKeyFallback?.takeIf { it.isNotBlank() } ?: "unknown"
        val adUnit = data.mediationAdUnit?.takeIf { it.isNotBlank() } ?: key
        val partnerId = data.mediationPartnerConfigId?.takeIf { it.isNotBlank() } ?: key
        return nativeMediationDebugToLog(
            adUnit,
            partnerId,
            data.source,
            data.mediationTimeDelayMs,
            data.mediationMaxShow,
            data.mediationTimeOutMs,
        )
    }
}
