/*
 * Callback for an ad load, reporting success or an ErrorCode failure.
 */
package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode

@Keep
public interface AdLoaderListener {
    public fun onLoaded()
    public fun onError(code: ErrorCode)
}
