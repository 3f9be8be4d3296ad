/*
 * Wraps a MAX app-open ad, held in appOpenAd, in the BaseOpenAd lifecycle. loadAndShow checks the
 * frequency limit, then either reports an ad that is already ready or starts SDK initialisation.
 * MaxOpenInitListener then creates and loads the ad instance. show displays it only from an
 * Activity context. The callback listener clears appOpenAd after the ad is hidden or fails, so the
 * next loadAndShow initialises again.
 */
package ads.max

import android.app.Activity
import com.applovin.mediation.ads.MaxAppOpenAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseOpenAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils

class MaxOpenAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
) : BaseOpenAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    var appOpenAd: MaxAppOpenAd? = null

    override fun show(request: AdRequest) {
        val context = request.context
        this.adShowedListener = request.adShowedListener
        // When show is not allowed, an optional next load is queued and the cache listener
        // notified before SHOW_ERROR is reported.
        if (!isAllowShow()) {
            if (request.isAllowLoadNext){
                val nextRequest = AdRequest(AdRequest.Builder(context))
                load(nextRequest)
                cacheListener?.onCacheChange(null, true)
            }
            callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            return
        }
        // The ad is displayed only from an Activity context; any other context becomes SHOW_ERROR,
        // or REJECT_BY_FREQUENCY once the frequency limit is reached.
        if (context is Activity) {
            this.appOpenAd?.showAd()
        } else {
            val errorCode = if (checkIndexShow()) {
                ErrorCode.SHOW_ERROR
            } else {
                ErrorCode.REJECT_BY_FREQUENCY
            }
            callWhenError(adShowedListener, errorCode)
        }
    }

    override fun isReady(): Boolean {
        // Both the base readiness and a live MaxAppOpenAd instance are required.
        return super.isReady() && appOpenAd != null
    }

    override fun loadAndShow(fromBidding: Boolean, request: AdRequest) {
        val context = request.context
        adShowedListener = request.adShowedListener
        if (checkIndexShow()) {
            if (isReady()) {
                updateWhenAdReady(fromBidding, request)
            } else {
                SdkInitializer.initialize(
                    context, NetType.MAX, appKeyId, MaxOpenInitListener(
                        context,
                        this,
                        request,
                        fromBidding,
                    )
                )
            }
        } else {
            // The extra false argument is passed to the base rejection handler.
            updateWhenAdRejectFrequency(request, false)
        }
    }

    override fun destroy() {
        super.destroy()
        // The MAX instance is destroyed before the reference is cleared.
        appOpenAd?.destroy()
        appOpenAd = null
    }

    override fun getCurrentClassFullName(): String{
        return Utils.changeClass("MAXOpen")
    }

}
