/*
 * Checks the persisted ad-config cache. After a unit is loaded and shown, its waterfall is written
 * to shared preferences under TAG_AD_CONFIG_CACHE_JSON, keyed by the ad unit id followed by "|",
 * while a config marked isAbTesting is left out. Clearing the in-memory map and its hydrated flag,
 * then calling init again, acts as a restart. With the ad-unit-configs endpoint failing, only the
 * stored unit can still load; the A/B-tested one gets NO_AD.
 */
package io.weldero.mobile.core.utils

import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.api.WeldeRoAdManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdConfigCacheTest {

    @Test
    fun aConfigCachedInPrefsServesALoadWhileTheBackendIsDownButAnAbTestedOneIsNotCached() {
        val activity = TestSdk.activity()
        // Robolectric gives each test a new app: init points the SDK's prefs at this one, which the restart below reads.
        WeldeRoAd.instance.init(activity)
        val controller = WeldeRoAdManager.getAdController()
        TestSdk.backend.waterfall("AdConfigCacheTest-u", TestSdk.config("AdConfigCacheTest-c", "admob", "interstitial", "u/cached"))
        TestSdk.backend.waterfall("AdConfigCacheTest-ab",
            TestSdk.config("AdConfigCacheTest-ab-c", "admob", "interstitial", "u/ab", ""","isAbTesting":true"""))
        // Each unit is loaded and shown once, which gives the SDK a config to store for it.
        for (unit in listOf("AdConfigCacheTest-u", "AdConfigCacheTest-ab")) {
            val shown = TestSdk.Events()
            controller.loadAndShow(activity, unit, null, shown, shown)
            TestSdk.waitFor(shown, "hide")
        }
        fun stored() = JSONObject(PrefsHelper.sharedPreferences.getString("TAG_AD_CONFIG_CACHE_JSON", null) ?: "{}")
        // Polled rather than read once, in case the write to prefs lands after "hide".
        TestSdk.waitUntil { stored().has("AdConfigCacheTest-u|") }
        assertFalse(stored().has("AdConfigCacheTest-ab|"))

        // A restart: the memory cache is gone and init hydrates it from prefs.
        WeldeRoAd.instance.adConfigCache.run { adConfigs.clear(); hydrated.set(false) }
        WeldeRoAd.instance.init(activity)
        val events = TestSdk.Events()
        // The backend now fails every ad-unit config request, so any load that succeeds has to
        // come from the cache.
        TestSdk.backend.fail("/v2/ad-unit-configs/", 500)
        try {
            controller.load(activity, "AdConfigCacheTest-u", events)
            TestSdk.waitFor(events, "loaded")
            controller.load(activity, "AdConfigCacheTest-ab", events)
            TestSdk.waitFor(events, "error")
        } finally { TestSdk.backend.fail("/v2/ad-unit-configs/", 0) }
        assertEquals(listOf("loaded", "error NO_AD"), events.toList())
    }
}
