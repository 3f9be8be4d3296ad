/*
 * Bridges SDK initialisation to the app-open load. On success it builds and configures a fresh
 * MaxAppOpenAd on the owner; on an initialisation error it reports a load failure.
 */
package ads.max

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

class MaxOpenInitListener(
    private val context: Context,
    private val owner: MaxOpenAd,
    private val request: AdRequest,
    private val showOnLoad: Boolean,
) : InitAdListener {
    /**
     * Runs after the MAX SDK is initialised. A new MaxAppOpenAd replaces any earlier one, which is
     * destroyed, and both listeners are attached before loadAd() so that early callbacks reach them.
     */
    override fun onDone() {
        owner.appOpenAd?.destroy()
        owner.appOpenAd = MaxAppOpenAd(owner.adCode, context)
        owner.appOpenAd?.setRevenueListener {
            // Each paid impression is reported through trackImpression.
            trackImpression(owner, it)
        }
        owner.appOpenAd?.setListener(
            MaxOpenAdListener(
                context,
                owner,
                request,
                showOnLoad,
            )
        )
        owner.appOpenAd?.loadAd()
        // Pa_Requests is counted once the load is issued, before its outcome is known.
        owner.updateReportNet(
            Metrics.Pa_Requests
        )
    }

    override fun onError(code: ErrorCode) {
        owner.updateWhenAdLoadFailed(request)
    }

    companion object {
        /**
         * Sends an impression event with an empty Bundle, then reports the MaxAd revenue as an
         * estimated earning in USD.
         */
        fun trackImpression(
            owner: MaxOpenAd,
            impressionData: MaxAd
        ) {
            val params  = Bundle()
            Utils.sendEventAdImpression(params)
            owner.updateReportNet(Metrics.Est_Earning, Earning(impressionData.revenue, "USD"))
        }
    }
}
