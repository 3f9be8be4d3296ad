/*
 * Internal callback delivering a WeldeRoNativeAd or an ErrorCode; RestrictTo marks it for
 * library-group use.
 */
package io.weldero.mobile.core.mediation.internal

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import io.weldero.mobile.core.models.ErrorCode

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface NativeAdDataListener {
    public fun onLoaded(data: WeldeRoNativeAd)
    public fun onError(code: ErrorCode)
}
