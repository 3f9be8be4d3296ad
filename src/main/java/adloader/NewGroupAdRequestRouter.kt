/*
 * Sends one ad request to an AdNetLoader. Raw-data native requests go to the loader at once, or
 * wait as its pending request when it is deferred. Every other request is cloned with this
 * router's listener and passed to requestLoad.
 */
package adloader

import admodel.AdNetLoader
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener

/**
 * listener may be null. It is only attached to the clone, never called here.
 */
internal class NewGroupAdRequestRouter(val ad: WeldeRoAd,
                              val loader: AdNetLoader,
                              val request: AdRequest,
                              val listener: AdLoaderListener?) {

    suspend fun route() {

        // raw-data native request
        if(request is NativeAdRequest && request.asRawData) {
            // A non-deferred loader handles the raw-data request immediately, with the request
            // passed as-is.
            if (!loader.deferred) {
                loader.handleAd(false, request)
            } else {
                // A deferred loader keeps a single pending request, so a new one replaces any
                // earlier one still waiting.
                loader.pendingRequest = request
            }

        }else{
            // Everything else loads through a clone bound to this router's listener.
            loader.requestLoad(request.clone(listener))
        }

    }

}
