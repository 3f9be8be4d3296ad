/*
 * Ties one app-open ad and its request to app de-activation. ACTION_STOP_AD is sent through
 * LocalBroadcastManager, so only receivers registered with it in this process receive it. The
 * broadcast precedes updateWhenAdHide for the same request, and removing the listener from
 * WeldeRoAd comes last.
 */
package listeners

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseOpenAd
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.utils.FullScreenAdActivity

/**
 * Registered while a app-open ad is on screen. When the app is de-activated, the full-screen
 * host is asked to close, the ad is settled as hidden and the listener removes itself.
 */
class OpenAdAppDeActiveListener(
    private val ad: BaseOpenAd,
    private val request: AdRequest,
) : AppDeActiveListener {

    override fun onAppDeActive() {
        LocalBroadcastManager.getInstance(request.context)
            .sendBroadcast(Intent(FullScreenAdActivity.ACTION_STOP_AD))
        ad.updateWhenAdHide(request)
        WeldeRoAd.removeAppDeActiveListener(this)
    }
}
