/*
 * Starts Google Mobile Ads with the adapter's context, then reports success through
 * InitSuccessNotifier. It does so in a coroutine launched on WeldeRoAdManager.getScopeMain(),
 * rather than calling back directly inside run.
 */
package dorsatia

import com.google.android.gms.ads.MobileAds
import io.weldero.mobile.adapter.google.WeldeRoGoogleAdapter
import io.weldero.mobile.core.api.WeldeRoAdManager
import kotlinx.coroutines.launch

class MobileAdsRunner(
    private val adapter: WeldeRoGoogleAdapter,
    private val callback: (Boolean) -> Unit,
) {

    fun run() {
        MobileAds.initialize(adapter.config.context)

        // The callback gets true right after initialize is called, without waiting for
        // initialization to finish.
        WeldeRoAdManager.getScopeMain().launch {
            InitSuccessNotifier(callback).run()
        }
    }
}
