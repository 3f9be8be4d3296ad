package adloader

import admodel.AdNetLoader
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener

class AdConfigLoadJob(
    private val ad: WeldeRoAd,
    private val adConfig: AdNetLoader,
    private val request: AdRequest,
    private val listener: AdLoaderListener
) {
    operator fun invoke() {
        // Raw-data native requests are handed over directly; others load with a cloned request
        if (request is NativeAdRequest && request.asRawData) {
            if (adConfig.deferred) {
                // Delivery is deferred: remember the latest request
                adConfig.pendingRequest = request
            } else {
                adConfig.handleAd(false, request)
            }
        } else {
            adConfig.requestLoad(request.clone(listener))
        }
    }
}
