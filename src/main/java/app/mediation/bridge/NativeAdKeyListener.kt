/*
 * Relays one key's native ad results from loader callbacks to the bridge's subscriber
 * notifications for that key. Loaded ads pass straight through.
 */
package app.mediation.bridge

import io.weldero.mobile.core.mediation.internal.NativeAdDataListener
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeMediationBridge
import io.weldero.mobile.core.models.ErrorCode

/**
 * Forwards native ad results for [key] to [WeldeRoNativeMediationBridge]; an
 * [io.weldero.mobile.core.models.ErrorCode.NO_AD] error also schedules a raw mediation refresh.
 */
class NativeAdKeyListener(private val key: String) : NativeAdDataListener {

    override fun onLoaded(data: WeldeRoNativeAd) {
        WeldeRoNativeMediationBridge.notifySubscribersLoaded(key, data)
    }

    override fun onError(code: ErrorCode) {
        // The refresh is scheduled before subscribers hear the error. Every other code skips
        // scheduling and is only forwarded.
        if (code == ErrorCode.NO_AD) {
            WeldeRoNativeMediationBridge.scheduleRawMediationRefreshAfterTerminalError(key)
        }
        WeldeRoNativeMediationBridge.notifySubscribersError(key, code)
    }
}
