/*
 * Routes ad load callbacks to the inner listener held in the shared FastPathState, based on the
 * state's current stage. While the server verdict is pending, results are only recorded in the
 * state's buffers. In the deliver stage, the first callback is forwarded and later ones are
 * ignored. In the block stage, every callback is dropped.
 */
package io.weldero.mobile.core.utils

import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode

internal class FastPathListener(private val fastPathState: FastPathState) : AdLoaderListener {

    override fun onLoaded() {
        // This is checked before the stage, so after invalidation or session end no callback is
        // buffered or forwarded.
        if (fastPathState.invalidateFastPath.get() || !fastPathState.isSessionActive()) return
        when (fastPathState.stage.get()) {
            FastPathStage.WAITING_SERVER -> {
                // This is only a flag, so repeated loads while waiting collapse into one.
                fastPathState.loadedBuffered.set(true)
                LogUtils.d("[Perf]", "Fast path onLoaded buffered until GetAdModelTask verdict id=${fastPathState.adId}")
            }
            FastPathStage.DELIVER_CACHED_LOAD -> {
                // deliveredOnce is shared by onLoaded and onError, so together they forward at
                // most one result, even under concurrent calls.
                if (!fastPathState.deliveredOnce.getAndSet(true)) {
                    fastPathState.inner.onLoaded()
                } else {
                    LogUtils.d("[Perf]", "Fast path duplicate onLoaded ignored id=${fastPathState.adId}")
                }
            }
            FastPathStage.BLOCK_CACHED_LOAD -> {
                LogUtils.d("[Perf]", "Fast path onLoaded dropped (BLOCK) id=${fastPathState.adId}")
            }
        }
    }

    override fun onError(code: ErrorCode) {
        if (fastPathState.invalidateFastPath.get() || !fastPathState.isSessionActive()) return
        when (fastPathState.stage.get()) {
            FastPathStage.WAITING_SERVER -> {
                LogUtils.d("[Perf]", "Fast path WAITING_SERVER with configId :${fastPathState.configId}")
                // Always buffer errors until GetAdModelTask verdict is known
                fastPathState.errorBuffered.set(code)
                // A later error overwrites an earlier buffered code, and a buffered loaded flag
                // can exist alongside it.
                LogUtils.d("[Perf]", "Fast path onError buffered until GetAdModelTask verdict id=${fastPathState.adId} code=$code")
            }
            FastPathStage.DELIVER_CACHED_LOAD -> {
                if (!fastPathState.deliveredOnce.getAndSet(true)) {
                    fastPathState.inner.onError(code)
                } else {
                    LogUtils.d("[Perf]", "Fast path duplicate onError ignored id=${fastPathState.adId}")
                }
            }
            FastPathStage.BLOCK_CACHED_LOAD -> {
                LogUtils.d("[Perf]", "Fast path onError dropped (BLOCK) id=${fastPathState.adId}")
            }
        }
    }
}
