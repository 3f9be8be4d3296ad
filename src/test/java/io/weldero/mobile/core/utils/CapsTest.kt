/*
 * Covers the two kinds of frequency cap. In the first test, one config allowing one show per 60000
 * ms is shared by two placements. After placement a shows it, placement b's already loaded ad is
 * refused with REJECT_BY_FREQUENCY, and a's next loadAndShow passes back past the capped config to
 * its second one. In the second test, the caps response caps the ad unit itself, so a second
 * loadAndShow ends in NO_AD. Each test then waits for the count to reach the preference key that a
 * restart reads back.
 */
package io.weldero.mobile.core.utils

import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.api.WeldeRoAdManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Frequency caps: a config's maxShow per window, and an ad unit's cap from the ad-unit response; both persisted. */
@RunWith(RobolectricTestRunner::class)
class CapsTest {
    private val controller get() = WeldeRoAdManager.getAdController()
    /**
     * An absent key comes back as "" rather than null, so the parsers below always get a string.
     */
    private fun prefs(key: String) = PrefsHelper.sharedPreferences.getString(key, null).orEmpty()

    @Test
    fun aCappedConfigStopsAShowWithRejectByFrequencyAndIsPassedBack() {
        val activity = TestSdk.activity()
        // One show per minute for the config both placements use.
        val shared = TestSdk.config("CapsTest-shared", "admob", "interstitial", "u/shared", ""","maxShowTime":1,"timeoutMs":60000""")
        TestSdk.backend.waterfall("CapsTest-a", shared, TestSdk.config("CapsTest-a2", "admob", "interstitial", "u/a2"))
        // A copy made through its JSON text, so the two waterfalls hold separate objects that
        // share the same configId, and therefore the same cap.
        TestSdk.backend.waterfall("CapsTest-b", JSONObject(shared.toString()))
        val a = TestSdk.Events()
        val b = TestSdk.Events()
        controller.load(activity, "CapsTest-a", a)
        controller.load(activity, "CapsTest-b", b)
        TestSdk.waitFor(a, "loaded")
        TestSdk.waitFor(b, "loaded")

        controller.show(activity, "CapsTest-a", null, a)
        TestSdk.waitFor(a, "hide")
        // b loaded before a's show, so b's refusal comes at show time, not at load time.
        controller.show(activity, "CapsTest-b", null, b)
        TestSdk.waitFor(b, "error")
        assertEquals(listOf("loaded", "error REJECT_BY_FREQUENCY"), b.toList())

        val again = TestSdk.Events()
        controller.loadAndShow(activity, "CapsTest-a", null, again, again)
        TestSdk.waitFor(again, "hide")
        assertEquals(listOf("loaded", "showed", "hide"), again.toList())
        // At least one request for CapsTest-a asked to skip the shared config after its one show
        // was used.
        assertTrue(TestSdk.backend.received().any { "adUnitId=CapsTest-a&" in it.query.orEmpty() && "skipConfigs=CapsTest-shared" in it.query })
        // The count a restart reads back.
        TestSdk.waitUntil { Utils.stringToMap(prefs("AdmobInterstitial"))["CapsTest-shared"]?.countShow == 1L }
    }

    @Test
    fun aCappedAdUnitGetsNoAdUntilItsWindowEnds() {
        val activity = TestSdk.activity()
        TestSdk.backend.waterfall("CapsTest-unit", TestSdk.config("CapsTest-unit-c", "admob", "interstitial", "u/unit"))
            .caps("CapsTest-unit", null, JSONObject("""{"maxImpressionsPerUser":1,"maxImpressionTime":60}"""))
        val first = TestSdk.Events()
        controller.loadAndShow(activity, "CapsTest-unit", null, first, first)
        TestSdk.waitFor(first, "hide")
        val second = TestSdk.Events()
        controller.loadAndShow(activity, "CapsTest-unit", null, second, second)
        TestSdk.waitFor(second, "error")

        assertEquals(listOf("error NO_AD"), second.toList())
        // The ad unit's show count is kept separately, under KEY_SKIP_AD_UNIT.
        TestSdk.waitUntil { Utils.stringToMapSkipAdUnit(prefs("KEY_SKIP_AD_UNIT"))["CapsTest-unit"]?.currentShow == 1L }
    }
}
