/*
 * Turns a stored success flag into one init-listener call: onDone on success, onError(INIT_ERROR)
 * otherwise. Each invoke repeats that call.
 */
package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.models.ErrorCode

class InitResultNotifier(private val isSuccess: Boolean, private val ad: WeldeRoAd) {
    /**
     * Delivers the SDK init outcome to the init listener.
     */
    operator fun invoke() {
        // Nothing is delivered when no init listener is set.
        if (isSuccess) {
            ad.initAdListener?.onDone()
        } else {
            ad.initAdListener?.onError(ErrorCode.INIT_ERROR)
        }
    }
}
