package app.mediation.bridge

import io.weldero.mobile.core.base.AdRequest

import java.lang.ref.WeakReference

/** Partner reference and request kept for a raw mediation refresh. */
internal data class RawMediationRefreshScheduler(
    val partnerRef: WeakReference<Any>,
    val request: AdRequest,
)
