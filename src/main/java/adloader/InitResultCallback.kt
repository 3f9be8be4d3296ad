/*
 * A function-typed callback for InitGate that forwards the readiness flag unchanged to the ad's
 * handleInitResult.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd

class InitResultCallback(private val ad: WeldeRoAd) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        ad.handleInitResult(ready)
    }
}
