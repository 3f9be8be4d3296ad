/*
 * Starts the init sequence. It launches a background geo lookup and tags the device as a tablet
 * where that applies. If a cached init response exists, it reports a successful init through
 * InitGate before any network call. It then requests the init config from a URL built from the
 * key, and GetInitAdTask receives the result.
 */
package adloader

import android.content.Context
import android.os.SystemClock
import app.init.InitGate
import app.network.InitConfigLoader
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.Constants
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PrefsHelper
import io.weldero.mobile.core.utils.Utils
import kotlinx.coroutines.launch
import org.json.JSONObject

class InitFlowTask(
    private val ad: WeldeRoAd,
    private val context: Context
) {

    fun run() {
        val flowStartTime = SystemClock.elapsedRealtime()
        LogUtils.d("[Perf]", "Init flow started")
        Utils.getAppName(context)
        val key = WeldeRoAd.key
        ad.scopeBackground.launch {
            GeoLookupTask(flowStartTime, ad).run()
        }

        if (Utils.isTablet(context)) {
            ad.device = "tablet"
        }

        val initDataObj = JSONObject()
        initDataObj.put("packageName", context.packageName)
        initDataObj.put("key", key)
        val prefs = PrefsHelper.sharedPreferences
        // The network request below runs even when the cache is used, so GetInitAdTask may later
        // register another success or error callback on InitGate.
        val textInitCache = prefs.getString(Constants.TAG_INIT_CACHE, null)
        if (!textInitCache.isNullOrEmpty()) {
            LogUtils.d("[InitCache]", "Init cache exists, mark GetInitTaskSuccess before network")
            InitGate.initResult = true
            InitGate.whenReady(CachedInitResultCallback(ad))
        }
        // This timestamp is taken just before the request is built, so GetInitAdTask's first
        // duration covers only the init request.
        val getInitStartTime = SystemClock.elapsedRealtime()

        val request = InitConfigLoader(GetInitAdTask(getInitStartTime ,flowStartTime, ad, context))
        val initUrl = Constants.createURLInit(key)
        request.requestInit(initUrl)

    }
}
