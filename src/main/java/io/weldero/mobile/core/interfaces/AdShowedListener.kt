/*
 * Callbacks for ad display: shown, hidden with a possibly null RewardModel, or ErrorCode failure.
 */
package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel

@Keep
public interface AdShowedListener {
    public fun onAdShowed()
    public fun onAdHide(any: RewardModel?)
    public fun onError(code: ErrorCode)
}
