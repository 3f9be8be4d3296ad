/*
 * Runs each Prebid ad kind through the shared controller, plus the inline native adapter on its
 * own. Each test takes a fresh activity, registers a one-config waterfall through the placement
 * helper, loads and shows through the test SDK's helpers, then checks the views placed, the
 * listener's event list and the revenue reported. The ad code carries the bid's parameters, such
 * as ecpm, title or reward, and the expected earning is that ecpm divided by a thousand. Prebid
 * configs default to NO_AD_SERVER, and the GAM test passes its own.
 */
package ads

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.AdView
import io.weldero.mobile.TestSdk
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.models.PrebidConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Prebid placements loaded and shown through WeldeRoAdController against the Prebid stand-in (no ad server unless said). */
@RunWith(RobolectricTestRunner::class)
class PrebidAdsTest {

    /** Registers a one-config Prebid waterfall for [placement] and returns the placement id. */
    private fun placement(
        placement: String, format: String, adCode: String, unitFormat: String = format,
        prebidConfig: String = """{"prebidMethod":"NO_AD_SERVER"}""",
    ): String {
        // The config id is the placement id plus -c; partnerUnitFormat defaults to the format and
        // lets an interstitial placement use a native or banner unit.
        TestSdk.backend.waterfall(placement, TestSdk.config("$placement-c", "prebid", format, adCode, ""","prebidConfig":$prebidConfig""")
            .put("partnerUnitFormat", unitFormat))
        return placement
    }

    /** PrebidBannerAd and PrebidInlineNativeAd: the bid fills the container; its price is the impression's revenue. */
    @Test
    fun bannerAndNativeFillTheirContainersAndReportTheWinningBid() {
        val activity = TestSdk.activity()
        // ecpm=2.5 is expected back as 0.0025 by assertEarning below.
        val banner = placement("PrebidAdsTest-banner", "banner", "pb-banner?ecpm=2.5")
        val native = placement("PrebidAdsTest-native", "native", "pb-native?title=Hello&body=World&ecpm=1.5")
        val bannerBox = FrameLayout(activity)
        val nativeBox = FrameLayout(activity)
        // Both boxes go into one LinearLayout set as the content, so both are attached when their
        // ads show.
        activity.setContentView(LinearLayout(activity).apply { addView(bannerBox); addView(nativeBox) })

        // Both shows are started before either one is awaited, so the two loads run together.
        val bannerEvents = TestSdk.loadAndShow(activity, banner, bannerBox)
        val nativeEvents = TestSdk.loadAndShow(activity, native, nativeBox)
        TestSdk.waitFor(bannerEvents, "showed")
        TestSdk.waitFor(nativeEvents, "showed")

        assertEquals(listOf("loaded", "showed"), bannerEvents)
        // The banner sits inside a wrapping row ViewGroup whose first child is the adapter's
        // CustomBannerView.
        assertTrue((bannerBox.getChildAt(0) as ViewGroup).getChildAt(0) is CustomBannerView)
        assertEquals(listOf("loaded", "showed"), nativeEvents)
        assertEquals("Hello", nativeBox.findViewById<TextView>(R.id.ad_headline)?.text?.toString())
        TestSdk.assertEarning(banner, 0.0025)
        TestSdk.assertEarning(native, 0.0015)
    }

    /**
     * PrebidInterstitialAd (HTML bid on InterstitialAdActivity) and PrebidRewardAd (video bid on InterstitialVideoActivity,
     * the bid's reward handed to onAdHide once the video has played).
     */
    @Test
    fun interstitialAndRewardedShowOnPrebidScreensAndReportTheWinningBid() {
        val activity = TestSdk.activity()
        val interstitial = placement("PrebidAdsTest-interstitial", "interstitial", "pb-inter?ecpm=3")
        val rewarded = placement("PrebidAdsTest-rewarded", "rewarded", "pb-reward?reward=5&reward_label=coins&duration=2&ecpm=4")

        val interstitialEvents = TestSdk.loadAndShow(activity, interstitial)
        // The interstitial is watched for 1 and the rewarded for 3, longer than the bid's
        // duration=2, since the reward only comes once the video has played.
        TestSdk.watchAndClose(interstitialEvents, 1)
        val rewardedEvents = TestSdk.loadAndShow(activity, rewarded)
        TestSdk.watchAndClose(rewardedEvents, 3)

        assertEquals(listOf("loaded", "showed", "hide"), interstitialEvents)
        // reward=5 with reward_label=coins comes back as hide coins:5.
        assertEquals(listOf("loaded", "showed", "hide coins:5"), rewardedEvents)
        TestSdk.assertEarning(interstitial, 0.003)
        TestSdk.assertEarning(rewarded, 0.004)
    }

    /** PrebidNativeInterstitialAd and PrebidBannerInterstitialAd: native and banner units fill an interstitial placement full screen. */
    @Test
    fun nativeAndBannerUnitsShowFullScreenUntilTheUserClosesThem() {
        val activity = TestSdk.activity()
        // unitFormat picks the unit type, while the placement's format stays interstitial.
        val native = placement("PrebidAdsTest-native-full", "interstitial", "pb-native-full?title=Hi&ecpm=1", unitFormat = "native")
        val banner = placement("PrebidAdsTest-banner-full", "interstitial", "pb-banner-full?ecpm=2", unitFormat = "banner")

        for (placement in listOf(native, banner)) {
            // Each placement is loaded, shown and closed before the next one starts.
            val events = TestSdk.loadAndShow(activity, placement)
            TestSdk.watchAndClose(events, 6)
            assertEquals(listOf("loaded", "showed", "hide"), events)
        }
        TestSdk.assertEarning(native, 0.001)
        TestSdk.assertEarning(banner, 0.002)
    }

    /** GAM_PREBID_RENDERING: GAM's line (ecpm=5) outbids the Prebid bid (2.5), so GAM's ad is shown and its paid event is the revenue. */
    @Test
    fun gamRenderingShowsGamsAdWhenItOutbidsTheBidAndReportsGamsRevenue() {
        val activity = TestSdk.activity()
        // The bid's ecpm 2.5 loses to ecpm=5 carried in the GAM bidder code, so the expected
        // revenue of 0.005 is GAM's, not the bid's.
        val banner = placement("PrebidAdsTest-gam", "banner", "pb-gam?ecpm=2.5",
            prebidConfig = """{"prebidMethod":"GAM_PREBID_RENDERING","partnerUnitIdBidderCode":"/gam/PrebidAdsTest?ecpm=5"}""")
        val box = FrameLayout(activity)
        activity.setContentView(box)

        val events = TestSdk.loadAndShow(activity, banner, box)
        TestSdk.waitFor(events, "showed")

        assertEquals(listOf("loaded", "showed"), events)
        // Three ViewGroup levels down sits AdMob's AdView, meaning GAM's ad was shown rather than
        // a Prebid banner view.
        assertTrue(((box.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) is AdView)
        TestSdk.assertEarning(banner, 0.005)
    }

    /** PrebidBannerAd: a Medium (300x250) banner's row is as tall as the ad, not the 320x50 banner's 55 dp. */
    @Test
    fun mediumBannerRowFitsTheRectangle() {
        val activity = TestSdk.activity()
        val banner = placement("PrebidAdsTest-medium", "banner", "pb-medium?ecpm=1")
        val box = FrameLayout(activity).also { activity.setContentView(it) }
        val events = TestSdk.Events()
        // The Medium tag asks for the 300x250 size instead of the default banner.
        WeldeRoAdManager.getAdController().loadAndShow(banner, BannerAdRequest.Builder(activity).tag(BannerAdRequest.AdTag.Medium)
            .adLoaderListener(events).adShowedListener(events).withView(box).build())
        TestSdk.waitFor(events, "showed")

        // 255 dp is the 250 dp rectangle plus the same 5 dp that turns a 50 dp banner into its 55
        // dp row; dpToPx converts it using the activity's density.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 255), box.getChildAt(0).layoutParams.height)
    }

    /**
     * PrebidInlineNativeAd on its own (no cache listener): a load after a no-fill asks for a bid again instead of
     * reporting the failed load as loaded, and a shown ad reports no error.
     */
    @Test
    fun nativeAdapterOnItsOwnLoadsAgainAfterNoFillAndShowsWithoutError() {
        val activity = TestSdk.activity()
        // nofill in the ad code makes the bid come back empty, and PrebidConfig() uses all of its
        // defaults.
        val noFill = PrebidInlineNativeAd("PrebidAdsTest-own-nofill", "pb-own?nofill", TestSdk.KEY, -1, -1, -1, PrebidConfig())
        val loads = TestSdk.Events()
        // Each load is awaited until its own result arrives, so the second load starts only after
        // the first has failed and must give a second error rather than loaded.
        for (n in 1..2) {
            noFill.load(AdRequest.Builder(activity).adLoaderListener(loads).build())
            TestSdk.waitUntil(message = { "$loads" }) { loads.size == n }
        }
        assertEquals(listOf("error LOADED_ERROR", "error LOADED_ERROR"), loads)

        val filled = PrebidInlineNativeAd("PrebidAdsTest-own", "pb-own?title=Own&ecpm=1", TestSdk.KEY, -1, -1, -1, PrebidConfig())
        val box = FrameLayout(activity).also { activity.setContentView(it) }
        val events = TestSdk.Events()
        // Built by hand like the no-fill adapter, so this show also runs without a cache listener.
        filled.loadAndShow(AdRequest.Builder(activity).adLoaderListener(events).adShowedListener(events).withView(box).build())
        TestSdk.waitFor(events, "showed")
        assertEquals(listOf("loaded", "showed"), events)
        assertEquals("Own", box.findViewById<TextView>(R.id.ad_headline)?.text?.toString())
    }
}
