/*
 * Splits the ad unit string once, on first access, and exposes the first and second parts of the
 * result.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep

@Keep
class MintegralAdUnitHelper(private val adUnit: String) {

    private val adCodeList by lazy {
        Utils.splitSlash(adUnit)
    }

    val placementId: String
        get() = adCodeList.first

    val adUnitId: String
        get() = adCodeList.second

}
