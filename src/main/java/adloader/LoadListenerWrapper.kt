/*
 * Forwards load callbacks to the request's own listener and logs how long the load took. After a
 * successful load it may ask the ad controller to show the ad. Errors go to the ad's shared
 * load-error handler, along with the skip list.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils

class LoadListenerWrapper(
    private val request: AdRequest,
    private val startTime: Long,
    private val id: String,
    private val requestRef: () -> AdRequest,
    private val showWhenLoaded: Boolean,
    private val ad: WeldeRoAd,
    private val skipList: List<String>
) : AdLoaderListener {
    override fun onLoaded() {
        request.adLoaderListener?.onLoaded()
        // A startTime of zero or less skips the timing log.
        if (startTime > 0L) {
            LogUtils.d(
                "[Perf] WeldeRoAdController load completed for $id in ${System.currentTimeMillis() - startTime} ms"
            )
        }
        LogUtils.d("requestNew : $id ${requestRef().isImpression}")
        // Show runs only when showWhenLoaded is false, and uses the request that requestRef
        // returns at that moment.
        if (!showWhenLoaded) {
            ad.adController.show(id, requestRef())
        }
    }

    override fun onError(code: ErrorCode) {
        ad.handleLoadError(request, skipList, id, startTime, code)
    }
}
