package io.weldero.mobile.core.utils

import adloader.RejectListHolder
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AdLoadController(
    val adConfigCache: AdConfigCache,
    scopeMain: CoroutineScope,
    id: String,
    timeoutMs: Long,
    rejectList: List<BiddingResponse.SeatBid.Bid>,
    invalidateFastPath: AtomicBoolean,
    iAdModel: RejectListHolder,
    isSessionActive: () -> Boolean,
    createInnerListener: () -> InternalAdListener?,
    mergeLoad: (request: BiddingRequest?, reqData: PreloadRequestHolder?) -> Any?
) {
    /**
     * A new flag that starts false, separate from the invalidateFastPath instance passed in.
     */
    val fastPathInvalidated = AtomicBoolean(false)
    /**
     * Holds a result of any type and is null until one is set.
     */
    val lastLoadResult = AtomicReference<Any?>(null)
}
