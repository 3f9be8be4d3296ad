/*
 * Specializes the timeout-and-max-show base for interstitial ads. Readiness and permission to show
 * both pass a one-hour argument to wasLoadTimeLessThanNHoursAgo. Showing sets the companion's
 * shared flag and timestamp and registers an app-deactivation listener with WeldeRoAd, and a
 * failed load clears the flag.
 */
package io.weldero.mobile.core.base

import androidx.annotation.Keep

import io.weldero.mobile.core.api.WeldeRoAd

import listeners.InterstitialAppDeActiveListener

@Keep
abstract class BaseInterstitialAd(
    id: String, adCode: String, appKeyId: String, timeDelay: Long, timeOut: Long, maxShow: Long
) : BaseAdTimeOutAndMaxShow(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    override fun isReady(): Boolean {
        return wasLoadTimeLess(timeDelay) && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun isAllowShow(): Boolean {
        // Unlike isReady, this does not call isLoaded; instead it adds the shared !adShowed test,
        // so while the companion flag is set no interstitial instance may show.
        return checkIndexShow() && !adShowed && wasLoadTimeLess(timeDelay) && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun updateWhenAdShowed(request: AdRequest) {
        super.updateWhenAdShowed(request)
        adShowed = true
        timeShowAd = System.currentTimeMillis()
        appDeActiveListener =InterstitialAppDeActiveListener(this, request)
        WeldeRoAd.addAppDeActiveListener(appDeActiveListener ?: return)
    }

    override fun updateWhenAdLoadFailed(request: AdRequest) {
        // The flag is cleared before the base failure handling runs, so super already sees it as
        // false.
        adShowed = false
        super.updateWhenAdLoadFailed(request)
    }

    @Keep
    companion object {
        /**
         * Shared by every interstitial instance. BaseOpenAd and BaseReward read isAdShowed() to
         * refuse showing while an interstitial is up.
         */
        var timeShowAd: Long = -1L
        var adShowed: Boolean = false

        fun isAdShowed(): Boolean = adShowed
    }

}
