/*
 * Finishes a cached ad load for one adId: on success it notifies every request queued for that id
 * through drainRequests, clears the pending list, then notifies the original request's listener;
 * on failure only the original listener gets the error. Both paths log the time since startTime.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils

internal class CachedAdLoadListener(
    private val startTime: Long,
    private val ad: WeldeRoAd,
    private val request: AdRequest,
    private val adId: String,
    val pending: MutableList<String>
) : AdLoaderListener {

    override fun onLoaded() {
        val end = System.currentTimeMillis()
        LogUtils.d("[Perf]", "Cached ad load finished for id=$adId in ${end - startTime} ms")


        LogUtils.d("onLoaded SINGLE done...")

        val list = ad.drainRequests(adId)
        LogUtils.d("list size SINGLE... ${list.size}")

        list.forEach {
            it.adLoaderListener?.onLoaded()
        }

        // Cleared only on success; onError leaves pending as it is.
        pending.clear()
        request.adLoaderListener?.onLoaded()

    }

    override fun onError(code: ErrorCode) {
        val end = System.currentTimeMillis()
        LogUtils.d("[Perf]", "Cached ad load failed for id=$adId in ${end - startTime} ms (code=$code)")
        request.adLoaderListener?.onError(code)
    }


}
