package io.weldero.mobile.core.utils

import io.weldero.mobile.core.models.ErrorCode

internal class LoadResultReporter(val target: FastPathState) {

    // Delivers a buffered load or error to the inner listener at most once
    fun report() {
        // A buffered load wins over a buffered error, and in that case the error stays buffered.
        if (target.loadedBuffered.getAndSet(false)) {
            // deliveredOnce is shared by both paths, so only the first load or error reaches
            // inner.
            if (!target.deliveredOnce.getAndSet(true)) {
                target.inner.onLoaded()
            }
        } else if (target.errorBuffered.get() != null) {
            // Take the buffered error and clear it
            val err: ErrorCode? = target.errorBuffered.getAndSet(null)
            // Null when another caller took the error between the get and the getAndSet.
            if (err != null) {
                if (!target.deliveredOnce.getAndSet(true)) {
                    target.inner.onError(err)
                }
            }
        }
    }
}
