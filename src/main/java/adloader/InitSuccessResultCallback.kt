/*
 * Adapts WeldeRoAd.handleInitResult to a (Boolean) -> Unit callback for a successful init request.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd

/**
 * Passes the readiness flag unchanged to the ad after the init request succeeds.
 */
class InitSuccessResultCallback(private val ad: WeldeRoAd) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        ad.handleInitResult(ready)
    }
}
