/*
 * Adapts WeldeRoAd.handleInitResult to a (Boolean) -> Unit callback for a failed init request.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd

/**
 * Passes the readiness flag unchanged to the ad after the init request fails.
 */
class InitErrorResultCallback(private val ad: WeldeRoAd) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        ad.handleInitResult(ready)
    }
}
