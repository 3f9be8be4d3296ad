/*
 * Configures the Prebid Mobile SDK from the adapter's config and turns its init status into a
 * boolean callback. initialize applies the account id, timeout and log level before initializeSdk
 * is called. The SDK later hands its status to the companion's onInitResult, which takes callback
 * and adapter as arguments instead of reading instance state. On success that function also runs
 * the Google Mobile Ads compatibility check with adapter.GAD_VERSION and registers a
 * CustomPrebidRenderer plugin.
 */
package app.tormelin

import io.weldero.mobile.adapter.prebid.WeldeRoPrebidAdapter
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.api.rendering.CustomPrebidRenderer
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister

/**
 * Starts PrebidMobile and reports success or failure through callback.
 */
class PrebidInitializer(
    private val callback:(Boolean) -> Unit,
    private val adapter: WeldeRoPrebidAdapter
) {
    companion object{
        fun onInitResult(
            callback:(Boolean) -> Unit,
            adapter: WeldeRoPrebidAdapter,
            status: InitializationStatus
        ){
            // Only SUCCEEDED counts. Any other status reports false. On success the callback runs
            // before the compatibility check and renderer registration.
            if (status == InitializationStatus.SUCCEEDED) {
                LogUtils.d("PrebidMobile init success")
                callback.invoke(true)
                PrebidMobile.checkGoogleMobileAdsCompatibility(adapter.GAD_VERSION)
                // A new renderer is registered after every SUCCEEDED status that reaches here.
                PrebidMobilePluginRegister.getInstance().registerPlugin(CustomPrebidRenderer())
            } else {
                callback.invoke(false)
            }
        }
    }

    /**
     * Each call on an uninitialized SDK applies every setting again and starts another
     * initializeSdk.
     */
    fun initialize() {
        // An SDK that is already initialized reports true at once and skips every setting below.
        if(PrebidMobile.isSdkInitialized()) {
            // The callback then fires synchronously inside initialize, while a fresh init reports
            // later through the SDK.
            callback.invoke(true)
            return
        }
        // The log shows the configured account and server even when test mode replaces them below.
        LogUtils.d("PrebidMobile start init with ${adapter.config.prebidAccountId} & ${adapter.config.prebidServerUrl}")
        // Native prebid test mode replaces the configured account id. The server url below uses
        // the same flag, so the two stay paired.
        if (LogUtils.isNativePrebidTest) {
            PrebidMobile.setPrebidServerAccountId("0689a263-318d-448b-a3d4-b02e8a709d9d")
        } else {
            PrebidMobile.setPrebidServerAccountId(adapter.config.prebidAccountId)
        }
        // 10000 ms gives each bid request 10 seconds.
        PrebidMobile.setTimeoutMillis(10000)
        // The log level follows config.isDebug, not LogUtils.
        if (adapter.config.isDebug) {
            PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)
        } else {
            PrebidMobile.setLogLevel(PrebidMobile.LogLevel.NONE)
        }
        val serverUrl: String = if (LogUtils.isNativePrebidTest) {
            "https://prebid-server-test-j.prebid.org/openrtb2/auction"
        } else adapter.config.prebidServerUrl
        // The status arrives later through onInitResult.
        PrebidMobile.initializeSdk(adapter.config.context, serverUrl) { status ->
            onInitResult(callback,adapter,status)
        }
    }
}
