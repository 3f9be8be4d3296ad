/*
 * Adapts WeldeRoAd.handleInitResult to a (Boolean) -> Unit callback for the cached-config init
 * path.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd

/**
 * Passes the readiness flag unchanged to the ad when the cached init config is present.
 */
class CachedInitResultCallback(private val ad: WeldeRoAd) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        ad.handleInitResult(ready)
    }
}
