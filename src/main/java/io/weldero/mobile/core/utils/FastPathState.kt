/*
 * Holds the atomically updated state for one fast-path load, starting in WAITING_SERVER with
 * nothing buffered. FastPathListener reads and writes these fields, while invalidate() and
 * deliverCachedLoad() move the stage.
 */
package io.weldero.mobile.core.utils

import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FastPathState(
    val adId: String,
    val configId: String?,
    val invalidateFastPath: AtomicBoolean,
    rejectList: List<String>,
    val inner: AdLoaderListener,
    private val scopeMain: CoroutineScope,
    val isSessionActive: () -> Boolean
) {
    val stage = AtomicReference(FastPathStage.WAITING_SERVER)
    val loadedBuffered = AtomicBoolean(false)
    val errorBuffered = AtomicReference<ErrorCode?>(null)
    val deliveredOnce = AtomicBoolean(false)

    val fastPathListener = FastPathListener(this)

    // Centralized transitions
    fun invalidate() {
        invalidateFastPath.set(true)
        stage.set(FastPathStage.BLOCK_CACHED_LOAD)
    }

    fun deliverCachedLoad() {
        // The stage changes before the report is launched on scopeMain. Callbacks arriving after
        // this point are forwarded directly, and deliveredOnce still limits delivery to a single
        // result.
        stage.set(FastPathStage.DELIVER_CACHED_LOAD)
        scopeMain.launch {
            LoadResultReporter(this@FastPathState).report()
        }
    }
}
