/*
 * Contract for a network adapter: an initialize call that reports success or failure, and
 * createAd, which may return null instead of a BaseAd.
 */
package io.weldero.mobile.core.adapter

import androidx.annotation.Keep
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat

@Keep
interface WelderoAdapterFactory {
    val networkName: String

    @Keep
    fun initialize(completion: (Boolean) -> Unit)


    @Keep
    fun createAd(
        adFormat: AdFormat,
        partnerUnitFormat: AdFormat,
        params: AdapterCreateAdParam
    ): BaseAd?
}
