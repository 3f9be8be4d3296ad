package app.mediation.bridge

import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode

/** Forwards [AdLoaderListener] errors to a [NativeAdKeyListener]; loads are ignored. */
class NativeAdLoaderListener(
    private val delegate: NativeAdKeyListener
) : AdLoaderListener {
    /**
     * This callback carries no ad, and the key listener's onLoaded needs one, so nothing is
     * forwarded.
     */
    override fun onLoaded() {
    }

    override fun onError(code: ErrorCode) {
        delegate.onError(code)
    }
}
