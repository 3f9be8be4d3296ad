package adload

import android.os.CountDownTimer
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow

/**
 * Load timeout of one ad: when [maxLoadTime] ms pass and the ad has still not loaded, the load
 * counts as failed for [request].
 */
class LoadCountDownTimer(
    maxLoadTime: Long,
    private val ad: BaseAdTimeOutAndMaxShow,
    private val request: AdRequest,
) : CountDownTimer(maxLoadTime, TICK_MS) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        if (!ad.isLoaded()) {
            ad.updateWhenAdLoadFailed(request)
        }
    }

    private companion object {
        const val TICK_MS = 1000L
    }
}
