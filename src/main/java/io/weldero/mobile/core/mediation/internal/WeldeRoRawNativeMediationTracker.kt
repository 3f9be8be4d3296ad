/*
 * Tracks the display and click tokens of the latest payload delivered to one listener.
 * deliverTrackedPayload registers new tokens and retires the previous pair, and clear retires the
 * current pair.
 */
package io.weldero.mobile.core.mediation.internal

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

/**
 * Mediation-only: keeps the last raw-native display/click tracker tokens and delivers tracked payloads to a
 * `NativeAdDataListener`.
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class WeldeRoRawNativeMediationTracker {
    private var lastDisplayToken: String? = null
    private var lastClickToken: String? = null

    fun clear() {
        WeldeRoNativeMediationBridge.removeDisplayTracker(lastDisplayToken)
        WeldeRoNativeMediationBridge.removeClickTracker(lastClickToken)
        lastDisplayToken = null
        lastClickToken = null
    }

    fun deliverTrackedPayload(
        data: WeldeRoNativeAd,
        listener: NativeAdDataListener,
        onDisplayed: Runnable,
        onClicked: Runnable,
    ) {
        // The previous tokens are removed only after onLoaded. This keeps the old ad's callbacks
        // working until the listener has the new one, and after that only the latest pair stays
        // registered.
        val previousDisplay = lastDisplayToken
        val previousClick = lastClickToken
        val tracked =
            WeldeRoNativeMediationBridge.attachClickTracker(
                WeldeRoNativeMediationBridge.attachDisplayTracker(data, onDisplayed),
                onClicked,
            )
        listener.onLoaded(tracked)
        WeldeRoNativeMediationBridge.removeDisplayTracker(previousDisplay)
        WeldeRoNativeMediationBridge.removeClickTracker(previousClick)
        lastDisplayToken = tracked.trackingToken
        lastClickToken = tracked.clickTrackingToken
    }
}
