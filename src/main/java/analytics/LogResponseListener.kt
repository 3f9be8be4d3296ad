package analytics

import admob.LogMessages
import io.weldero.mobile.core.utils.LogUtils

/**
 * Only logs outcomes; onSuccess receives the successful response text.
 */
class LogResponseListener : ResultCallback {

    override fun onSuccess(response: String) {
        LogMessages.logMessage("response : ", response, LogUtils)
    }

    override fun onFailure(response: String) {
        LogMessages.logMessage("error : ", response, LogUtils)
    }
}
