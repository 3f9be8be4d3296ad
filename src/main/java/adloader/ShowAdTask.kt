/*
 * Shows a cached ad for one placement. It records when the show was requested, finds the
 * placement's group among the ad's network groups, and asks the last loader that holds a cached ad
 * to handle the show. If no group matches, no loader has an ad, or an exception is thrown, the
 * request's show listener receives SHOW_ERROR.
 */
package adloader

import admodel.AdNetLoader
import io.weldero.mobile.core.api.AdControllerImpl
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import kotlinx.coroutines.CoroutineScope

class ShowAdTask(
    private val scope: CoroutineScope,
    private val cache: AdControllerImpl,
    private val placementId: String,
    private val ad: WeldeRoAd,
    private val request: AdRequest
) {

    fun show() {
        cache.showRequestTimes[placementId] = System.currentTimeMillis()
        val listRequest  = ad.adNetGroups
        // An exception while reading a group's id counts as no match, so the search moves on to
        // the next group.
        val target = listRequest.firstOrNull { req ->
            try {
                req.id == placementId
            } catch (e: Exception) {
                false
            }
        }

        val net: List<AdNetLoader>? = target?.adNets

        if (net != null) {
            try {
                // Show the most recently loaded ad of this placement
                val adNet = net.findLast { it.cachedAd != null }
                // For loaders A (cached), B (none) and C (cached), C handles the show with true.
                if (adNet != null) {
                    adNet.handleAd(true, request)
                } else {
                    LogUtils.d("call show error : ${net.size}")
                    for (n in net) {
                        LogUtils.d("other : ${n.netTypeAd}")
                        LogUtils.d("prebidConfig : ${n.prebidConfig}")
                    }
                    request.adShowedListener?.onError(ErrorCode.SHOW_ERROR)
                }
            } catch (e: Exception) {
                LogUtils.d("call show error 2 - error: $e")
                request.adShowedListener?.onError(ErrorCode.SHOW_ERROR)
            }
        } else {
            request.adShowedListener?.onError(ErrorCode.SHOW_ERROR)
        }
    }

}
