package io.weldero.mobile.core.utils

import adloader.RejectListHolder
import admodel.AdNetLoader
import io.weldero.mobile.core.interfaces.AdLoaderListener
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AdLoadController(
    val adConfigCache: AdConfigCache,
    scopeMain: CoroutineScope,
    id: String,
    startedAtNs: Long,
    rejectList: MutableList<String>,
    invalidateFastPath: AtomicBoolean,
    iAdModel: RejectListHolder,
    isSessionActive: () -> Boolean,
    createInnerListener: () -> AdLoaderListener,
    mergeLoad: (adNet: AdNetLoader, listener: AdLoaderListener) -> Unit
) {
    /**
     * A new flag that starts false, separate from the invalidateFastPath instance passed in.
     */
    val fastPathInvalidated = AtomicBoolean(false)
    /**
     * The fast-path state of this load, null until the cached config is used.
     */
    internal val lastLoadResult = AtomicReference<FastPathState?>(null)
    /**
     * Set once the server's verdict for this load has arrived.
     */
    val networkResultReady = AtomicBoolean(false)
}
