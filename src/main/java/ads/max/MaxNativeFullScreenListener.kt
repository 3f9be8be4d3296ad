/*
 * Reports hide, show and destroy of the full-screen activity to the native interstitial against
 * one fixed request, so every event is tied to the request the listener was built with. The
 * context is used only for the admin log after a show.
 */
package ads.max

import android.content.Context
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.FullScreenAdActivity

/**
 * Forwards full-screen activity events to the MAX native interstitial, always with the same
 * request.
 */
class MaxNativeFullScreenListener(
    private val ad: MaxNativeInterstitialAd,
    private val request: AdRequest,
    private val context: Context,
) : FullScreenAdActivity.FullScreenAdActivityListener {
    override fun onAdHide() {
        ad.updateWhenAdHide(request)
    }

    override fun onAdShowed() {
        ad.updateWhenAdShowed(request)
        // The admin log is shown after the show has been reported.
        ad.showLogForAdmin(context)
    }

    override fun onDestroy() {
        ad.updateWhenAdDestroy(request)
    }
}
