/*
 * Loads a Prebid native config through WeldeRoNativeMediationBridge and checks both the ad data it
 * hands back and the reports it drives. The listener collects every callback into one list, so the
 * test can require exactly one of them, and require that one to be a WeldeRoNativeAd rather than
 * an ErrorCode. Impression and click metrics must be absent right after the load. They appear, in
 * that order, only after reportDisplayed and reportClicked. The key's subscribers are cleared at
 * the end.
 */
package io.weldero.mobile.core.mediation.internal

import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.models.ErrorCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11: the raw-native bridge that external mediation adapters use to load a placement's native ad as data. */
@RunWith(RobolectricTestRunner::class)
class WeldeRoNativeMediationBridgeTest {

    /**
     * Parses each report body as JSON, keeps the ones whose adUnitId is the placement, and returns
     * their metric names in the order the backend received them.
     */
    private fun metrics(placement: String): List<String> = TestSdk.backend.reports().map { JSONObject(it.body) }
        .filter { it.optString("adUnitId") == placement }.map { it.optString("metric") }

    /** loadNative hands a WeldeRoNativeAd (nothing is rendered); the adapter's display and click reach the reports. */
    @Test
    fun loadNativeHandsTheAdAndItsDisplayAndClickReachTheReports() {
        val activity = TestSdk.activity()
        val key = "WeldeRoNativeMediationBridgeTest-native"
        // The title and body in the unit string's query are expected to come back as the ad's
        // headline and body.
        TestSdk.backend.waterfall(key, TestSdk.config("$key-c", "prebid", "native", "bridge-native?title=Hello&body=World",
            ""","prebidConfig":{"prebidMethod":"NO_AD_SERVER"}"""))
        val delivered = mutableListOf<Any>()
        WeldeRoNativeMediationBridge.loadNative(activity, key, object : NativeAdDataListener {
            override fun onLoaded(data: WeldeRoNativeAd) { delivered += data }
            override fun onError(code: ErrorCode) { delivered += code }
        })
        TestSdk.waitUntil(message = { "delivered: $delivered" }) { delivered.isNotEmpty() }
        // single() throws if there were two callbacks, and the cast throws if the one callback was
        // an error.
        val ad = delivered.single() as WeldeRoNativeAd
        assertEquals(WeldeRoNativeAd.Source.PREBID, ad.source)
        assertEquals("Hello" to "World", ad.headline to ad.body)
        assertEquals(key, ad.mediationAdUnit)
        assertEquals(listOf<String>(), metrics(key).filter { it == "impression" || it == "click" })

        WeldeRoNativeMediationBridge.reportDisplayed(ad)
        WeldeRoNativeMediationBridge.reportClicked(ad)

        TestSdk.waitUntil(message = { "reports of $key: ${metrics(key)}" }) {
            metrics(key).filter { it == "impression" || it == "click" } == listOf("impression", "click")
        }
        WeldeRoNativeMediationBridge.clearNativeMediationSubscribers(key)
    }
}
