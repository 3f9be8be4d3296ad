/*
 * Builds OpenRTB ad objects for the WeldeRo core and reports whether the Prebid Mobile SDK is
 * ready. initialize starts nothing itself: it passes the current PrebidMobile.isSdkInitialized()
 * value to completion before returning, so a true answer depends on Prebid having been initialized
 * first. createAd picks a class by partnerUnitFormat only and gives each ad params.impOrtbConfig
 * and the cache listener.
 */
package io.weldero.mobile.adapter.ortb

import androidx.annotation.Keep

import ortb.OrtbBannerAd
import ortb.OrtbInterstitialAd
import ortb.OrtbRewardAd

import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat

import org.prebid.mobile.PrebidMobile

@Keep
class WeldeRoORTBAdapter(private val config: WelderoAdapterConfig) : WelderoAdapterFactory {
    override val networkName: String = "ORTB"

    companion object {
        @Volatile
        private var instance: WeldeRoORTBAdapter? = null
    }

    /**
     * completion runs synchronously on the caller's thread. A false result means Prebid was not
     * yet initialized at the moment of the call.
     */
    override fun initialize(completion: (Boolean) -> Unit) {
        val prebidInit = PrebidMobile.isSdkInitialized()
        completion(prebidInit)
    }

    /**
     * adFormat is ignored and only partnerUnitFormat selects the class, so Interstitial over a
     * Banner unit still yields OrtbBannerAd here.
     */
    override fun createAd(
        adFormat: AdFormat,
        partnerUnitFormat: AdFormat,
        params: AdapterCreateAdParam
    ): BaseAd? {
        return when (partnerUnitFormat) {
            AdFormat.Rewarded -> {
                val ad = OrtbRewardAd(
                    params.id,
                    params.adCode,
                    params.appKeyId,
                    params.timeDelay,
                    params.timeOut,
                    params.maxShow,
                    params.impOrtbConfig
                )
                ad.cacheListener = params.cacheListener
                ad
            }

            AdFormat.Interstitial -> {
                val ad = OrtbInterstitialAd(
                    params.id,
                    params.adCode,
                    params.appKeyId,
                    params.timeDelay,
                    params.timeOut,
                    params.maxShow,
                    params.impOrtbConfig
                )
                ad.cacheListener = params.cacheListener
                ad
            }

            AdFormat.Banner -> {
                // Banner alone passes typeORTB to its constructor: it decides the video placement.
                val ad = OrtbBannerAd(
                    params.id,
                    params.adCode,
                    params.appKeyId,
                    params.timeDelay,
                    params.timeOut,
                    params.maxShow,
                    params.typeORTB,
                    params.impOrtbConfig
                )
                ad.cacheListener = params.cacheListener
                ad
            }

            else -> {
                // Native, App_Open and every other partner format have no ORTB class and produce
                // null.
                null
            }
        }
    }
}
