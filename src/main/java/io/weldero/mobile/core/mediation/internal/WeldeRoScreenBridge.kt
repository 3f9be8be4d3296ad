/*
 * Passes a screen name, which may be null, straight to WeldeRoAd's internal setter and holds no
 * state of its own.
 */
package io.weldero.mobile.core.mediation.internal

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import io.weldero.mobile.core.api.WeldeRoAd

/**
 * Forwards the current screen name to [io.weldero.mobile.core.api.WeldeRoAd].
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object WeldeRoScreenBridge {
    @JvmStatic
    fun setCurrentScreen(screenName: String?) {
        WeldeRoAd.setCurrentScreenInternal(screenName)
    }
}
