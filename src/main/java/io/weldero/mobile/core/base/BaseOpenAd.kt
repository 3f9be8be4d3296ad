/*
 * Open-app ads pass a four-hour argument to wasLoadTimeLessThanNHoursAgo for both readiness and
 * show permission, and refuse to show while BaseInterstitialAd's shared flag is set. Once shown,
 * they register an app-deactivation listener with WeldeRoAd.
 */
package io.weldero.mobile.core.base

import androidx.annotation.Keep

import io.weldero.mobile.core.api.WeldeRoAd

import listeners.OpenAdAppDeActiveListener

@Keep
abstract class BaseOpenAd(
    id: String, adCode: String, appKeyId: String, timeDelay: Long, timeOut: Long, maxShow: Long
) : BaseAdTimeOutAndMaxShow(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    override fun isReady(): Boolean {
        return isLoaded() && wasLoadTimeLess(timeDelay) && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun isAllowShow(): Boolean {
        return checkIndexShow() && !BaseInterstitialAd.isAdShowed() && wasLoadTimeLess(timeDelay) && wasLoadTimeLessThanNHoursAgo(
            4
        )
    }

    override fun updateWhenAdShowed(request: AdRequest) {
        super.updateWhenAdShowed(request)
        appDeActiveListener =OpenAdAppDeActiveListener(this, request)
        WeldeRoAd.addAppDeActiveListener(appDeActiveListener ?: return)
    }
}
