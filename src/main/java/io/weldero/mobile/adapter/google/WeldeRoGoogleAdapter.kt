/*
 * Builds AdMob-backed ad objects as a WelderoAdapterFactory and starts the AdMob runner when asked
 * to initialize. initialize reads the flag in WeldeRoAdmobInitGuard, so the skip only applies if
 * that flag is set before initialize is called. createAd picks a class from the requested format
 * and the partner unit format, then copies the cache listener from the create parameters onto the
 * new ad. Any pair it does not map yields null.
 */
package io.weldero.mobile.adapter.google

import androidx.annotation.Keep

import dorsatia.MobileAdsRunner

import admob.AdmobBanner
import admob.AdmobBannerAd
import admob.AdmobInterstitialAd
import admob.AdmobNativeAd
import admob.AdmobNativeFullScreenAd
import admob.AdmobOpenAd
import admob.AdmobRewardAd

import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat

import kotlinx.coroutines.launch

@Keep
class WeldeRoGoogleAdapter(val config: WelderoAdapterConfig): WelderoAdapterFactory {
    override val networkName: String = "Google"

    companion object {
        @Volatile
        private var instance: WeldeRoGoogleAdapter? = null
    }

    /**
     * Readiness is reported only through completion, never through a return value. On the skip
     * path completion runs before initialize returns; on the other path it runs whenever
     * MobileAdsRunner calls it, so callers must not assume which thread delivers the result.
     */
    override fun initialize(completion: (Boolean) -> Unit) {
        // While the guard flag is set, completion gets true at once on the calling thread and
        // MobileAdsRunner is never started.
        if (WeldeRoAdmobInitGuard.shouldSkipInternalAdmobSdkInit()) {
            completion(true)
            return
        }
        // Otherwise the runner, which takes completion, runs in WeldeRoAdManager.scopeBackground,
        // so initialize returns before that work does.
        WeldeRoAdManager.getScopeBackground().launch {
            // this@WeldeRoGoogleAdapter is needed because plain this inside launch is the
            // CoroutineScope, and the runner must receive the adapter itself.
            MobileAdsRunner(this@WeldeRoGoogleAdapter, completion).run()
        }
    }

    /**
     * adFormat only matters for the two Interstitial pairs checked first; every other request is
     * decided by partnerUnitFormat alone. For example, adFormat Rewarded over a Banner unit gives
     * AdmobBanner, while adFormat Interstitial over a Banner unit gives AdmobBannerAd.
     */
    override fun createAd(
        adFormat: AdFormat,
        partnerUnitFormat: AdFormat,
        params: AdapterCreateAdParam
    ): BaseAd? {
        // Sets the ad's cacheListener from params and hands back the same object, so each branch
        // stays a single expression that both builds and wires the ad.
        fun applyCacheListener(ad: BaseAd): BaseAd {
            ad.cacheListener = params.cacheListener
            return ad
        }

        return when {
            // Interstitial over a Native unit is served by AdmobNativeFullScreenAd. This pair must
            // be matched before the per-format branch, which would otherwise pick AdmobNativeAd.
            adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Native -> {
                applyCacheListener(
                    AdmobNativeFullScreenAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )
            }

            // In the same way, Interstitial over a Banner unit gets AdmobBannerAd rather than the
            // AdmobBanner chosen below.
            adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Banner -> {
                applyCacheListener(
                    AdmobBannerAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )
            }

            else -> when (partnerUnitFormat) {
                AdFormat.Interstitial -> applyCacheListener(
                    AdmobInterstitialAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )

                AdFormat.Banner -> applyCacheListener(
                    AdmobBanner(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )

                AdFormat.Native -> applyCacheListener(
                    AdmobNativeAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )

                AdFormat.Rewarded -> applyCacheListener(
                    AdmobRewardAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                        params.prebidConfig,
                    )
                )

                // App_Open is the only branch that builds its ad without params.prebidConfig,
                // passing six arguments instead of seven.
                AdFormat.App_Open -> applyCacheListener(
                    AdmobOpenAd(
                        params.id,
                        params.adCode,
                        params.appKeyId,
                        params.timeDelay,
                        params.timeOut,
                        params.maxShow,
                    )
                )

                else -> null
            }
        }
    }
}
