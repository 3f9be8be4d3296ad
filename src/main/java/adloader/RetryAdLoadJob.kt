package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import kotlin.jvm.internal.Ref

class RetryAdLoadJob(
    private val ad: WeldeRoAd,
    private val id: String,
    private val skipList: List<String>,
    private val requestRef: Ref.ObjectRef<AdRequest>
) {
    operator fun invoke() {
        // Reads requestRef when run, so a request replaced after scheduling is the one loaded.
        ad.loadAd(id, skipList, requestRef.element)
    }
}
