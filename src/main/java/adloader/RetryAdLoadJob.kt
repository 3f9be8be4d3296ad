/*
 * Starts a new load for id with the skip list, reading the request through requestRef at call
 * time.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest

class RetryAdLoadJob(
    private val ad: WeldeRoAd,
    private val id: String,
    private val skipList: MutableList<String>,
    private val requestRef: () -> AdRequest
) {
    operator fun invoke() {
        ad.loadAd(id, skipList, requestRef())
    }
}
