/*
 * Ties one interstitial and its request to app de-activation. ACTION_STOP_AD travels through
 * LocalBroadcastManager, so only receivers registered with it in this process see it. The stop
 * broadcast goes out before updateWhenAdHide runs for the same request, and removing the listener
 * from WeldeRoAd is the last step.
 */
package listeners

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.utils.FullScreenAdActivity

/**
 * Registered while a interstitial ad is on screen. When the app is de-activated, the full-screen
 * host is asked to close, the ad is settled as hidden and the listener removes itself.
 */
class InterstitialAppDeActiveListener(
    private val ad: BaseInterstitialAd,
    private val request: AdRequest,
) : AppDeActiveListener {

    override fun onAppDeActive() {
        LocalBroadcastManager.getInstance(request.context)
            .sendBroadcast(Intent(FullScreenAdActivity.ACTION_STOP_AD))
        ad.updateWhenAdHide(request)
        WeldeRoAd.removeAppDeActiveListener(this)
    }
}
