/*
 * Relays hide, show and destroy of the full-screen activity to the MREC ad. show builds one of
 * these per show call, so every callback refers to that show's request. The stored context serves
 * only the admin log.
 */
package ads.max

import android.content.Context
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.FullScreenAdActivity

/**
 * Forwards full-screen activity events to the MAX MREC owner, always with the same request.
 */
class MaxMrecFullScreenListener(
    private val ad: MaxMrecInterstitialAd,
    private val request: AdRequest,
    private val context: Context,
) : FullScreenAdActivity.FullScreenAdActivityListener {
    override fun onAdHide() {
        ad.updateWhenAdHide(request)
    }

    override fun onAdShowed() {
        // The shown state is recorded before the admin log is written for this context.
        ad.updateWhenAdShowed(request)
        ad.showLogForAdmin(context)
    }

    override fun onDestroy() {
        ad.updateWhenAdDestroy(request)
    }
}
