/*
 * Two-outcome callback: completion without data, or failure carrying an ErrorCode.
 */
package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode

@Keep
public interface InitAdListener {
    public fun onDone()
    public fun onError(code: ErrorCode)
}
