package app.mediation.bridge

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow

import java.lang.ref.WeakReference

/** Partner reference and request kept for a raw mediation refresh. */
internal data class RawMediationRefreshScheduler(
    val partnerRef: WeakReference<BaseAdTimeOutAndMaxShow>,
    val request: AdRequest,
)
