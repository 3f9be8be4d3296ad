/*
 * Passes show and hide events to the request's own show listener, when one is set. Show errors go
 * to the ad's load-error handler with the same arguments LoadListenerWrapper uses.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel

class ShowListenerWrapper(
    private val startTime: Long,
    private val ad: WeldeRoAd,
    private val request: AdRequest,
    private val id: String,
    private val skipList: List<String>
) : AdShowedListener {
    override fun onAdShowed() {
        request.adShowedListener?.onAdShowed()
    }

    override fun onAdHide(model: RewardModel?) {
        request.adShowedListener?.onAdHide(model)
    }

    /**
     * Show failures are handled as load errors, passing id, skipList and startTime.
     */
    override fun onError(code: ErrorCode) {
        ad.handleLoadError(request, skipList, id, startTime, code)
    }
}
