/*
 * Builds Prebid-backed ad objects for the WeldeRo core and runs Prebid initialization on the main
 * coroutine scope. One shared adapter can be obtained through getInstance, which creates it once
 * under a lock. createAd first handles the two Interstitial pairs, then chooses by
 * partnerUnitFormat alone, attaching the cache listener from the create parameters to each ad it
 * builds. App_Open and other unmapped formats yield null.
 */
package io.weldero.mobile.adapter.prebid

import androidx.annotation.Keep

import ads.PrebidBannerAd
import ads.PrebidBannerInterstitialAd
import ads.PrebidInterstitialAd
import ads.PrebidInlineNativeAd
import ads.PrebidNativeInterstitialAd
import ads.PrebidRewardAd

import app.tormelin.PrebidInitializer

import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat

import kotlinx.coroutines.launch

@Keep
class WeldeRoPrebidAdapter(val config: WelderoAdapterConfig): WelderoAdapterFactory {
    @Keep
    override val networkName: String = "Prebid"
    val GAD_VERSION = "23.5.0"

    companion object {
        @Volatile
        private var instance: WeldeRoPrebidAdapter? = null

        @Keep
        fun getInstance(config: WelderoAdapterConfig): WeldeRoPrebidAdapter {
            return instance ?: synchronized(this) {
                instance ?: WeldeRoPrebidAdapter(config).also {
                    instance = it
                }
            }
        }
    }

    @Keep
    override fun initialize(completion: (Boolean) -> Unit) {
        // Init runs in WeldeRoAd.scopeMain, not a background scope. PrebidInitializer
        // receives completion, and initialize returns before it runs.
        WeldeRoAd.scopeMain.launch {
            // this@WeldeRoPrebidAdapter names the adapter, because plain this inside launch is the
            // CoroutineScope.
            PrebidInitializer(completion, this@WeldeRoPrebidAdapter).initialize()
        }
    }

    @Keep
    override fun createAd(
        adFormat: AdFormat,
        partnerUnitFormat: AdFormat,
        params: AdapterCreateAdParam
    ): BaseAd? {
        // Sets cacheListener from params on the new ad and returns that same ad, so every branch
        // ends with the wired object.
        fun applyCacheListener(ad: BaseAd): BaseAd {
            ad.cacheListener = params.cacheListener
            return ad
        }

        // The two Interstitial pairs must be matched before the per-format branch. Interstitial
        // over a Native unit gives PrebidNativeInterstitialAd, and over a Banner unit gives
        // PrebidBannerInterstitialAd.
        return when {
            adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Native -> {
                val ad =
                    PrebidNativeInterstitialAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                applyCacheListener(ad)
            }

            adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Banner -> {
                val ad = PrebidBannerInterstitialAd(
                    params.id,
                    params.adCode,
                    params.appKeyId,
                    params.timeDelay,
                    params.timeOut,
                    params.maxShow,
                    params.prebidConfig
                )
                applyCacheListener(ad)
            }

            else -> when (partnerUnitFormat) {
                // A plain Interstitial partner unit uses PrebidInterstitialAd with any adFormat,
                // not the PrebidBannerInterstitialAd used for the Banner pair.
                AdFormat.Interstitial -> {
                    val ad = PrebidInterstitialAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig
                    )
                    applyCacheListener(ad)
                }

                // Rewarded, Native and Banner units map one to one to their Prebid classes
                // whatever the adFormat. For example, adFormat Banner over a Rewarded unit yields
                // PrebidRewardAd.
                AdFormat.Rewarded -> {
                    val ad = PrebidRewardAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig
                    )
                    applyCacheListener(ad)
                }

                // A Native unit that reaches this branch, meaning any adFormat except
                // Interstitial, is built inline as PrebidInlineNativeAd rather than as the
                // full-screen interstitial variant.
                AdFormat.Native -> {
                    val ad = PrebidInlineNativeAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig
                    )
                    applyCacheListener(ad)
                }

                // A Banner unit with any adFormat other than Interstitial gives PrebidBannerAd.
                AdFormat.Banner -> {
                    val ad = PrebidBannerAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig
                    )
                    applyCacheListener(ad)
                }

                else -> null
            }
        }
    }
}
