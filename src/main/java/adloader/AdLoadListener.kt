package adloader

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import kotlinx.coroutines.launch

internal class AdLoadListener(
    private val ad: WeldeRoAd,
    private val request: AdRequest,
    private val placement : String
) :
    AdLoaderListener {

    // configIds that failed so far in this load's passback; the ad resets the code's list to the
    // last failed one, so the retries keep them here.
    private val skipList = mutableListOf<String>()

    override fun onLoaded() {
        // Delivered on the main scope, so the caller's listener runs there.
        ad.scopeMain.launch {
            request.adLoaderListener?.onLoaded()
        }
    }

    override fun onError(code: ErrorCode) {
        LogUtils.d("onError ... $code with $placement")
        // NO_AD and NO_VIEW_TO_ATTACH end the attempt and reach the caller. Any other code
        // triggers a reload.
        if (code == ErrorCode.NO_AD || code == ErrorCode.NO_VIEW_TO_ATTACH) {
            request.adLoaderListener?.onError(code)
        } else {
            // The clone reuses this listener, so the retry's errors come back here. Retries
            // continue until a terminal code or a load arrives.
            val loadRequest = request.clone(this)
            code.rejectList.forEach { if (!skipList.contains(it)) skipList.add(it) }
            val rejectList = skipList.toMutableList()
            ad.scopeBackground.launch {
                LogUtils.d("loadAd ... $code with $placement")
                // The failing code's rejectList, added to the earlier ones, is passed to loadAd for
                // the retry.
                ad.loadAd(placement,rejectList,loadRequest)
            }
        }
    }



}
