/*
 * Builds Direct ad objects that take their content from params.adContent instead of a partner SDK.
 * initialize needs no setup and reports success synchronously. createAd picks the class from
 * partnerUnitFormat alone, ignoring adFormat, and attaches the caller's cache listener to the
 * result before returning it.
 */
package io.weldero.mobile.adapter.direct

import androidx.annotation.Keep

import ad.banner.BannerAd
import ad.banner.DirectInterstitialAd
import ad.banner.DirectNativeAd
import ad.banner.DirectOpenAd
import ad.banner.DirectRewardAd

import io.weldero.mobile.adapter.google.WeldeRoGoogleAdapter
import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.models.AdFormat

@Keep
class WeldeRoDirectAdapter(private val config: WelderoAdapterConfig) : WelderoAdapterFactory {

    override val networkName: String = "Direct"

    override fun initialize(completion: (Boolean) -> Unit) {
        // This runs synchronously on the caller's thread, so anything in completion runs before
        // initialize returns.
        completion.invoke(true)
    }

    companion object {
        @Volatile private var instance: WeldeRoGoogleAdapter? = null
    }

    override fun createAd(adFormat: AdFormat, partnerUnitFormat: AdFormat, params: AdapterCreateAdParam): BaseAd? {
        // Each of the five supported formats receives the same seven arguments, with adContent in
        // the slot where the AppLovin adapter passes prebidConfig. For example, partnerUnitFormat
        // Banner gives a BannerAd even when adFormat is Interstitial.
        return when (partnerUnitFormat) {
            AdFormat.Interstitial -> {
                DirectInterstitialAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.adContent,
                ).also {
                    // The listener is set after construction, so the ad's constructor runs without
                    // it.
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.Native -> {
                DirectNativeAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.adContent,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.App_Open -> {
                DirectOpenAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.adContent,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            AdFormat.Banner -> {
                BannerAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.adContent,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            // Rewarded is the last mapped format. Any other partnerUnitFormat falls to else and
            // returns null, leaving the caller without an ad.
            AdFormat.Rewarded -> {
                DirectRewardAd(
                    params.id, params.adCode, params.appKeyId,
                    params.timeDelay, params.timeOut, params.maxShow, params.adContent,
                ).also {
                    it.cacheListener = params.cacheListener
                }
            }

            else -> null
        }
    }

}
