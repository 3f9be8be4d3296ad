/*
 * Relays a finished ad load to every caller queued for one placement. On success it notifies the
 * waiters drained from the ad for that placement, then clears the shared pending list, then
 * notifies the originating request.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils

class AdLoadForwarder(
    private val ad: WeldeRoAd,
    private val placementId: String,
    private val pending: MutableList<String>,
    private val request: AdRequest
) : AdLoaderListener {

    override fun onLoaded() {
        LogUtils.d("onLoaded done...")
        val waiters = ad.drainRequests(placementId)
        LogUtils.d("list size... ${waiters.size}")
        for (w in waiters) {
            w.adLoaderListener?.onLoaded()
        }
        pending.clear()
        request.adLoaderListener?.onLoaded()
    }

    /**
     * On error only the originating request is told; queued waiters and the pending list stay as
     * they were.
     */
    override fun onError(code: ErrorCode) {
        request.adLoaderListener?.onError(code)
    }
}
