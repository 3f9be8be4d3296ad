/*
 * Creates AppLovin MAX ad objects for the mediation core, and starts the AppLovin SDK unless
 * WeldeRoAppLovinInitGuard reports that another path is already initializing it. initialize runs
 * first. It either reports success at once or hands its completion callback to AppLovinInitTask on
 * the core background scope. createAd then maps the requested placement format and the partner
 * unit's format to one Max ad class, and copies the caller's cache listener onto it. Unsupported
 * partner formats yield null.
 */
package io.weldero.mobile.adapter.applovin

import androidx.annotation.Keep

import applovin.AppLovinInitTask

import ads.max.MaxBannerAd
import ads.max.MaxInterstitial
import ads.max.MaxMrecInterstitialAd
import ads.max.MaxNativeAdSlot
import ads.max.MaxNativeInterstitialAd
import ads.max.MaxOpenAd
import ads.max.MaxRewardAd

import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.utils.LogUtils

import kotlinx.coroutines.launch

@Keep
class WeldeRoAppLovinAdapter(val config: WelderoAdapterConfig) : WelderoAdapterFactory {

    override val networkName: String = "AppLovin"

    override fun initialize(completion: (Boolean) -> Unit) {
        // The guard flag is set through setMaxMediationWeldeRoAdapterInitializing. While it is
        // true, completion gets true synchronously and no init task is launched, so callers treat
        // this network as ready.
        if (WeldeRoAppLovinInitGuard.shouldSkipInternalAppLovinSdkInit()) {
            LogUtils.d(
                "WeldeRoAppLovinAdapter: skip AppLovinAdProvider " +
                    "(MAX WeldeRoApplovinAdapter active)",
            )
            completion(true)
            return
        }
        // Otherwise init runs off the calling thread, and completion is passed to AppLovinInitTask
        // instead of being called here.
        WeldeRoAdManager.getScopeBackground().launch {
            AppLovinInitTask(this@WeldeRoAppLovinAdapter, completion).start()
        }
    }

    companion object {
        @Volatile private var instance: WeldeRoAppLovinAdapter? = null
    }

    /**
     * Only the two interstitial cases below read adFormat; every other case is chosen by
     * partnerUnitFormat alone. For example, adFormat Rewarded with partnerUnitFormat Interstitial
     * still yields a MaxInterstitial.
     */
    override fun createAd(adFormat: AdFormat, partnerUnitFormat: AdFormat, params: AdapterCreateAdParam): BaseAd? {
        /*
        Interstitial placement served by a unit of another format
         */
        if (adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Native) {
            // These checks must come before the when. With adFormat Interstitial and
            // partnerUnitFormat Native, the when would return a MaxNativeAdSlot instead of this
            // interstitial wrapper.
            return MaxNativeInterstitialAd(
                params.id,
                params.adCode,
                params.appKeyId,
                params.timeDelay,
                params.timeOut,
                params.maxShow,
                params.prebidConfig,
            ).also {
                it.cacheListener = params.cacheListener
            }
        }
        if (adFormat == AdFormat.Interstitial && partnerUnitFormat == AdFormat.Banner) {
            // An interstitial placement on a Banner unit becomes MaxMrecInterstitialAd, with the
            // same parameters as the native case.
            return MaxMrecInterstitialAd(
                params.id,
                params.adCode,
                params.appKeyId,
                params.timeDelay,
                params.timeOut,
                params.maxShow,
                params.prebidConfig,
            ).also {
                it.cacheListener = params.cacheListener
            }
        }
        /*
        Ad built for the partner unit's format
         */
        return when (partnerUnitFormat) {
            AdFormat.Interstitial -> {
                MaxInterstitial(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.prebidConfig,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.Native -> {
                MaxNativeAdSlot(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.prebidConfig,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.App_Open -> {
                // MaxOpenAd is the one Max class built here without prebidConfig.
                MaxOpenAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.Banner -> {
                MaxBannerAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.prebidConfig,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.Rewarded -> {
                MaxRewardAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.prebidConfig,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            else -> null
        }
    }
}
