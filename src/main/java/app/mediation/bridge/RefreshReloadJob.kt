/*
 * Packages one refresh reload as a callable. scheduler.request is read when invoke runs, not when
 * the job is built, so a request replaced in between is the one that gets reloaded.
 */
package app.mediation.bridge

import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow

/**
 * Reloads [ad] with the request held by [scheduler] for a mediation refresh.
 */
internal class RefreshReloadJob(
    private val ad: BaseAdTimeOutAndMaxShow,
    private val scheduler: RawMediationRefreshScheduler,
) {
    /**
     * Uses only the stored request; the scheduler's partner reference is not read here.
     */
    operator fun invoke() {
        ad.reloadAdForMediationRefresh(scheduler.request)
    }
}
