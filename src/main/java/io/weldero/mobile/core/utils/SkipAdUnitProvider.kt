/*
 * Limits how often each ad unit may be shown: at most maxShow shows within a maxTime window that
 * starts at a recorded show. State is loaded lazily from shared preferences and saved on the
 * background scope after changes.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep
import io.weldero.mobile.core.api.WeldeRoAd
import kotlinx.coroutines.launch

@Keep
object SkipAdUnitProvider {

    private const val KEY_SKIP_AD_UNIT = "KEY_SKIP_AD_UNIT"

    val listAdSkip by lazy {
        PrefsHelper.sharedPreferences.getString(KEY_SKIP_AD_UNIT, null)?.let {
            Utils.stringToMapSkipAdUnit(it)
        } ?: hashMapOf()
    }

    private fun saveSkipAdUnit() {
        WeldeRoAd.scopeBackground.launch {
            saveSkipAdUnits()
        }
    }

    fun isAllowToShow(adUnit: String, currentTime: Long): Boolean {
        listAdSkip.getOrPut(adUnit) {
            SkipAdUnit(0L, 0L, 0L, 0L)
        }.run {
            // A new or unconfigured unit has zero limits and is always allowed.
            if (maxShow <= 0 || maxTime <= 0) return true
            // An expired or unstarted window is reset, which also makes the check below pass.
            if (currentTime - startTime >= maxTime || startTime <= 0) {
                startTime = 0
                currentShow = 0
                saveSkipAdUnit()
            }
            // Example: with maxShow 3 and maxTime 60000, three shows since start 1000 block a
            // check at 30000, while at 61000 the window resets and allows.
            if ((currentShow >= maxShow || (currentTime - startTime) > maxTime) && startTime > 0) {
                return false
            }
        }
        return true
    }

    fun recordShow(adUnit: String) {
        listAdSkip[adUnit]?.run {
            val currentTime = System.currentTimeMillis()
            // A new window starts only when none is running or the old one has expired, and the
            // count never exceeds maxShow.
            if (startTime == 0L || currentTime - startTime >= maxTime) {
                startTime = currentTime
            }
            if (currentShow < maxShow) {
                currentShow++
            }
        }
        saveSkipAdUnit()
    }

    fun addSkipAdUnit(adUnit: String, maxShow: Long, maxTime: Long) {
        val skipAdUnit = listAdSkip.getOrPut(adUnit) {
            SkipAdUnit(maxShow, maxTime, 0L, 0L)
        }
        // Check if config changed
        if (maxShow != skipAdUnit.maxShow || maxTime != skipAdUnit.maxTime || maxShow <= 0 || maxTime <= 0) {
            // Unchanged positive limits keep the running count, so registering the same config
            // again does not reset progress.
            skipAdUnit.maxShow = maxShow
            skipAdUnit.maxTime = maxTime
            skipAdUnit.currentShow = 0L
            skipAdUnit.startTime = 0L
        }
        saveSkipAdUnit()
    }

}
