/*
 * Adapts WeldeRoAd.handleInitResult to a (Boolean) -> Unit callback for a network's failed
 * initialisation.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd

/**
 * Passes the readiness flag unchanged to the ad after a network fails to initialise.
 */
class NetworkErrorResultCallback(private val ad: WeldeRoAd) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        ad.handleInitResult(ready)
    }
}
