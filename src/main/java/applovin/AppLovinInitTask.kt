/*
 * Wraps AppLovinInitializer.initSdk. start passes the config's context and max value, and the
 * SDK's boolean reaches completion through logInitResult.
 */
package applovin

import io.weldero.mobile.adapter.applovin.WeldeRoAppLovinAdapter
import io.weldero.mobile.core.utils.LogUtils

/**
 * Starts SDK init with the adapter's context and max key, logs the result, then passes it to
 * completion unchanged.
 */
class AppLovinInitTask(
    private val adapter: WeldeRoAppLovinAdapter,
    private val completion: (Boolean) -> Unit
) {

    fun start() {
        AppLovinInitializer.initSdk(adapter.config.context, adapter.config.max) { success ->
            logInitResult(success)
        }
    }

    /**
     * Logs before invoking completion, so the line appears ahead of anything completion triggers.
     */
    private fun logInitResult(success: Boolean) {
        LogUtils.d("✅ AppLovin SDK init $success")
        completion.invoke(success)
    }
}
