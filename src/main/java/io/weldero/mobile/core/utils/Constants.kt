/*
 * Collects timeouts, tag keys and the builders for backend request URLs. createURLGetAd and
 * createURLInit build on URL_ROOT, which passes through backendUrl on every read, so the
 * weldero.backend system property can redirect requests. createURLGetAd adds adFormat and testAds
 * only when the id matches an entry in PendingAdList.adUnits, then appends sdk and screen
 * parameters and logs the result before returning it.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep
import admob.LogMessages
import io.weldero.mobile.core.api.WeldeRoAd
import java.net.URLEncoder

@Keep
internal object Constants {

    const val TIME_FIXED_COUNT = 500L
    const val MAX_TIME_REWARDED = 10000L
    const val MAX_TIME_INTERSTITIAL = 8000L
    const val MAX_TIME_BANNER = 5000L
    const val MAX_TIME_NATIVE = 8000L
    const val MAX_TIME_WAITING = 12000L

    /**
     * A getter, not a stored value, so the system property is read again at each use.
     */
    val URL_ROOT get() = backendUrl("https://cdn.sdkconfig.example")
    const val WELDERO_KEY = "io.weldero.key"
    const val WELDERO_DEV_MODE = "io.weldero.dev.mode"
    const val WELDERO_KEY_DEBUG = "YOUR_DEBUG_APP_ID"

    // api ip2geo
    const val API_IP2GEO = "https://ip2geo.geolookup.example/detail"

    const val TAG_SAVE_LOAD_TIME = "TAG_SAVE_LOAD_TIME"
    const val TAG_SAVE_GEO = "TAG_SAVE_GEO"
    const val TAG_INIT_CACHE = "TAG_INIT_CACHE"
    const val TAG_AD_CONFIG_CACHE_JSON = "TAG_AD_CONFIG_CACHE_JSON"


    const val TAG_PREBID_BANNER_ADAPTER = "PrebidBannerAdapter"
    const val TAG_PREBID_INTERSTITIAL_ADAPTER = "CustomPrebidInterstitialAdapter"
    const val TAG_PREBID_REWARD_ADAPTER = "CustomPrebidRewardedAdapter"
    const val TAG_PREBID_NATIVE_ADAPTER = "PrebidNativeAdapter"


    /**
     * Always adds sdkVersion; adds screen only when it is non-null and not blank, URL-encoded,
     * e.g. "Home Page" becomes &screen=Home+Page.
     */
    private fun sdkAndScreenParams(screen: String?): String {
        var out = "&sdkVersion=${PlatformInfo.platformName.value}"
        if (screen != null) {
            val value = screen.ifBlank { null }
            if (value != null) {
                out += "&screen=${URLEncoder.encode(value, "UTF-8")}"
            }
        }
        return out
    }

    fun createURLGetAd(id: String, location: String, device: String, skipConfigs: String, screen: String? = null): String {
        val adUnit = PendingAdList.adUnits.firstOrNull { it.adUnitId == id }

        // skipConfigs is inserted as given after an &, and left out entirely when empty.
        val url = if (adUnit != null) {
            "${URL_ROOT}/v2/ad-unit-configs/?adUnitId=${id}&location=${location}&platForm=Android&appVersion=${WeldeRoAd.appVersion}&device=${device}${if (skipConfigs.isEmpty()) "" else "&${skipConfigs}"}&adFormat=${Utils.toAdFormatString(adUnit.adFormat)}&testAds=${LogUtils.isPubDevice()}"
        } else {
            "${URL_ROOT}/v2/ad-unit-configs/?adUnitId=${id}&location=${location}&platForm=Android&appVersion=${WeldeRoAd.appVersion}&device=${device}${if (skipConfigs.isEmpty()) "" else "&${skipConfigs}"}"
        }

        val result = url + sdkAndScreenParams(screen)

        LogMessages.logMessage(
            "request : ", result, LogUtils
        )

        return result
    }


    fun createURLInit(id: String): String {
        return "${URL_ROOT}/v2/init-apps/?appId=${id}"
    }


    /** With the JVM system property weldero.backend set (e.g. http://127.0.0.1:8080), its value replaces [url]'s scheme and host. */
    fun backendUrl(url: String): String {
        val backend = System.getProperty("weldero.backend") ?: return url
        return backend + url.replaceFirst(Regex("^[a-z]+://[^/]+"), "")
    }


    fun createURLLoadListDevice(): String {
        return backendUrl("https://cdn.sdkconfig.example/test-mode/check-device")
    }


}
