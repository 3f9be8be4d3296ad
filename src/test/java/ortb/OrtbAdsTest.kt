/*
 * Runs ORTB placements through TestSdk's load-and-show helpers and inspects the request
 * OrtbRequestBuilder built last. placement registers a one-entry waterfall whose config id is the
 * placement id plus "-c". The ad code's query (ecpm, reward, duration) shapes the bid, and any
 * extra JSON fields are appended to the config. The banner test checks where each part of
 * requestJson ends up in the OpenRTB request. The full-screen test checks the event lists, the
 * earnings derived from ecpm, and the companion types of the last video imp.
 */
package ortb

import android.view.ViewGroup
import android.widget.FrameLayout
import ads.CustomBannerView
import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.rendering.networking.parameters.OrtbRequestBuilder
import org.robolectric.RobolectricTestRunner

/** ORTB placements (OpenRTB units run through the Prebid build) loaded and shown through WeldeRoAdController. */
@RunWith(RobolectricTestRunner::class)
class OrtbAdsTest {

    /** Registers a one-config ORTB waterfall for [placement] and returns the placement id. */
    private fun placement(placement: String, format: String, adCode: String, extra: String = ""): String {
        TestSdk.backend.waterfall(placement, TestSdk.config("$placement-c", "ortb", format, adCode, extra))
        return placement
    }

    /**
     * OrtbBannerAd shows the bid and reports its price; the OpenRTB request it made carries the shaping (J23, PLAN 16):
     * impOrtbConfig's tagid and imp keys in the imp, its request keys at the top level, device.geo from Utils.GEO and
     * ext.weldero.sdkReport with the SDK version and the screen.
     */
    @Test
    fun bannerShowsTheBidAndItsOpenRtbRequestCarriesTheShaping() {
        val activity = TestSdk.activity()
        val requestJson = """{"bidfloor":0.5,"request":{"tmax":300,"app":{"package":"com.example.game"}}}"""
        // The leading comma joins these fields onto the config JSON that TestSdk.config builds.
        val banner = placement("OrtbAdsTest-banner", "banner", "ortb-banner?ecpm=2", ""","ortbImpType":1,"requestJson":$requestJson""")
        val box = FrameLayout(activity)
        activity.setContentView(box)

        val events = TestSdk.loadAndShow(activity, banner, box)
        TestSdk.waitFor(events, "showed")

        assertEquals(listOf("loaded", "showed"), events)
        assertTrue((box.getChildAt(0) as ViewGroup).getChildAt(0) is CustomBannerView)
        // ecpm=2 is a price per 1000 impressions, so one shown impression earns 2 / 1000 = 0.002.
        TestSdk.assertEarning(banner, 0.002)
        val request = OrtbRequestBuilder.getLastRequestJson()!!
        val imp = request.getJSONArray("imp").getJSONObject(0)
        // tagid joins the placement id and the config id with an underscore: OrtbAdsTest-banner,
        // then _, then OrtbAdsTest-banner-c.
        assertEquals("OrtbAdsTest-banner_OrtbAdsTest-banner-c", imp.getString("tagid"))
        // bidfloor from the top of requestJson lands in the imp. The nested request object is
        // lifted out: its tmax of 300 goes to the top level, and none of it stays in the imp.
        assertEquals(0.5, imp.getDouble("bidfloor"), 0.0)
        assertTrue("imp keeps no request: $imp", !imp.has("request"))
        assertEquals(300, request.getInt("tmax"))
        // The package given under app is read back as bundle, the OpenRTB field for it.
        assertEquals("com.example.game", request.getJSONObject("app").getString("bundle"))
        // Without this guard, an empty GEO and an empty country would pass the next check.
        assertTrue(Utils.GEO.isNotEmpty())
        assertEquals(Utils.GEO, request.getJSONObject("device").getJSONObject("geo").getString("country"))
        val sdkReport = request.getJSONObject("ext").getJSONObject("weldero").getJSONArray("sdkReport")
        // sdkReport is an ordered array of keyed entries, with sdkVersion first and screen second.
        assertEquals("sdkVersion", sdkReport.getJSONObject(0).getString("key"))
        assertEquals("screen", sdkReport.getJSONObject(1).getString("key"))
    }

    /** OrtbInterstitialAd and OrtbRewardAd show on the Prebid screens; the rewarded video imp is the OpenRTB 2.6 one. */
    @Test
    fun interstitialAndRewardedShowAndReportTheBid() {
        val activity = TestSdk.activity()
        val interstitial = placement("OrtbAdsTest-interstitial", "interstitial", "ortb-inter?ecpm=3")
        val rewarded = placement("OrtbAdsTest-rewarded", "rewarded", "ortb-reward?reward=2&reward_label=gems&duration=1&ecpm=6")

        val interstitialEvents = TestSdk.loadAndShow(activity, interstitial)
        TestSdk.watchAndClose(interstitialEvents, 1)
        val rewardedEvents = TestSdk.loadAndShow(activity, rewarded)
        TestSdk.watchAndClose(rewardedEvents, 2)

        assertEquals(listOf("loaded", "showed", "hide"), interstitialEvents)
        // The rewarded hide event carries reward_label and reward from the ad code, here gems:2.
        assertEquals(listOf("loaded", "showed", "hide gems:2"), rewardedEvents)
        // ecpm=3 and ecpm=6 give 0.003 and 0.006 per impression.
        TestSdk.assertEarning(interstitial, 0.003)
        TestSdk.assertEarning(rewarded, 0.006)
        // The rewarded load ran last, so the last request's first imp is the rewarded unit's video
        // imp.
        val video = OrtbRequestBuilder.getLastRequestJson()!!.getJSONArray("imp").getJSONObject(0).getJSONObject("video")
        // 1 and 2 are the OpenRTB companion types for static and HTML resources.
        assertEquals("[1,2]", video.getJSONArray("companiontype").toString())
    }
}
