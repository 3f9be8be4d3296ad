/*
 * Abstract hooks to fill a view with ad content, show an error, or show loading.
 */
package io.weldero.mobile.core.base

import androidx.annotation.Keep

@Keep
abstract class AdView {
    abstract fun fillView(bodyAd: Any)

    abstract fun onError()

    abstract fun loading()
}
