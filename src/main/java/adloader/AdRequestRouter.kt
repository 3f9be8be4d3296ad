/*
 * Routes one ad request to a loader: raw-data native requests are handled directly, or stored as
 * pendingRequest while the loader is deferred; all others are loaded as a clone.
 */
package adloader

import admodel.AdNetLoader
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener

internal class AdRequestRouter(
    val ad: WeldeRoAd,
    val loader: AdNetLoader,
    val request: AdRequest,
    val listener: AdLoaderListener?
) {

    suspend  fun route() {

        // raw-data native request
        if(request is NativeAdRequest && request.asRawData) {
            if (!loader.deferred) {
                loader.handleAd(false, request)
            } else {
                loader.pendingRequest = request
            }

        }else{
            // Only this branch hands the router's listener on, through the clone.
            loader.requestLoad(request.clone(listener))
        }

    }


}
