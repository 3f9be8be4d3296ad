/*
 * Runs AppLovin MAX placements end to end on the one initialised SDK of the sandbox. Each test
 * registers a one-config waterfall on TestSdk.backend through placement(), then loads and shows it
 * through the public controller with an Events recorder. TestSdk.waitFor pumps the main looper
 * until the expected callback arrives. Assertions then check the exact callback order, the views
 * left in containers or on the full-screen activity, and the est_earning reports the backend
 * received. Every placement id carries the test's name, so tests sharing the SDK never read each
 * other's reports.
 */
package ads.max

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import applovin.AppLovinInitializer
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import io.weldero.mobile.TestSdk
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.utils.FullScreenAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** AppLovin MAX placements loaded and shown through WeldeRoAdController against the MAX and Prebid stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MaxAdsTest {
    /**
     * A JSON fragment that begins with a comma. config() pastes its extra right after the adCode
     * value, so this adds an appKeyId member to the served config.
     */
    private val sdkKey = ""","appKeyId":"MaxAdsTest-sdk-key""""

    /** Registers a one-config MAX waterfall for [placement] and returns the placement id. */
    private fun placement(placement: String, format: String, adCode: String, unitFormat: String = format, extra: String = ""): String {
        // extra goes after sdkKey so callers can add more members such as prebidConfig.
        // partnerUnitFormat is overwritten after config() set it equal to format, which lets an
        // interstitial placement use a native or banner MAX unit.
        TestSdk.backend.waterfall(
            placement,
            TestSdk.config("$placement-c", "max", format, adCode, sdkKey + extra).put("partnerUnitFormat", unitFormat),
        )
        return placement
    }

    /** The intent of the FullScreenAdActivity the SDK starts (other screens started meanwhile are passed over). */
    private fun startedFullScreen(events: List<String>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        TestSdk.waitUntil(message = { "no full-screen ad started: ${events.toList()}" }) {
            // Drains Robolectric's queue of started intents until it finds the full-screen one,
            // and the intents passed over are consumed. generateSequence stops at the first null,
            // which means the queue is empty, so the wait repeats until the SDK has started the
            // screen.
            intent = generateSequence { app.nextStartedActivity }
                .firstOrNull { it.component?.className == FullScreenAdActivity::class.java.name }
            intent != null
        }
        // Not null here: waitUntil returns only once the condition saw an intent, and throws
        // otherwise.
        return intent!!
    }

    @Test
    fun bannerAndNativeFillTheirContainersAndReportRevenue() {
        val activity = TestSdk.activity()
        // Revenue is the eCPM over a thousand impressions, so ecpm=2.5 must come back as an
        // earning of 0.0025.
        val banner = placement("MaxAdsTest-banner", "banner", "max-banner?ecpm=2.5")
        // The title, body and advertiser in the ad code are the texts checked below in the
        // headline, body and advertiser views.
        val native = placement("MaxAdsTest-native", "native", "max-native?title=Hello&body=Body&advertiser=Adv&ecpm=1.5")
        val bannerBox = FrameLayout(activity)
        val nativeBox = FrameLayout(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(bannerBox); addView(nativeBox) })

        // Both loads start before either is awaited, so the two placements run side by side on the
        // shared SDK.
        val bannerEvents = TestSdk.loadAndShow(activity, banner, bannerBox)
        val nativeEvents = TestSdk.loadAndShow(activity, native, nativeBox)
        TestSdk.waitFor(bannerEvents, "showed")
        TestSdk.waitFor(nativeEvents, "showed")

        // These are exact lists, so any extra callback, such as an error or a hide, fails the
        // test.
        assertEquals(listOf("loaded", "showed"), bannerEvents)
        assertTrue(bannerBox.childCount == 1 && bannerBox.getChildAt(0) is MaxAdView)
        assertEquals(listOf("loaded", "showed"), nativeEvents)
        assertEquals(1, nativeBox.childCount)
        val nativeView = nativeBox.getChildAt(0) as MaxNativeAdView
        assertEquals("Hello", nativeView.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals("Body", nativeView.findViewById<TextView>(R.id.ad_body).text.toString())
        assertEquals("Adv", nativeView.findViewById<TextView>(R.id.ad_advertiser).text.toString())
        // assertEarning waits for exactly one est_earning report with this value, so a duplicate
        // report also fails.
        TestSdk.assertEarning(banner, 0.0025)
        TestSdk.assertEarning(native, 0.0015)
    }

    @Test
    fun interstitialAndAppOpenShowHideAndReportRevenue() {
        val activity = TestSdk.activity()
        val interstitial = placement("MaxAdsTest-interstitial", "interstitial", "max-inter?ecpm=3")
        val open = placement("MaxAdsTest-open", "app_open", "max-open?ecpm=2")

        val interstitialEvents = TestSdk.loadAndShow(activity, interstitial)
        // The interstitial is awaited through its hide before the app-open ad loads, so the two
        // full-screen ads are never shown at once.
        TestSdk.waitFor(interstitialEvents, "hide")
        val openEvents = TestSdk.loadAndShow(activity, open)
        TestSdk.waitFor(openEvents, "hide")

        assertEquals(listOf("loaded", "showed", "hide"), interstitialEvents)
        assertEquals(listOf("loaded", "showed", "hide"), openEvents)
        TestSdk.assertEarning(interstitial, 0.003)
        TestSdk.assertEarning(open, 0.002)
    }

    /** A banner loaded and shown with no container tells the show listener it had nowhere to attach. */
    @Test
    fun bannerShownWithoutAContainerReportsNoView() {
        val banner = placement("MaxAdsTest-banner-noview", "banner", "max-banner-noview")

        val events = TestSdk.loadAndShow(TestSdk.activity(), banner)
        TestSdk.waitFor(events, "error")

        // The load still succeeds: only the show reports the error, and nothing follows it.
        assertEquals(listOf("loaded", "error NO_VIEW_TO_ATTACH"), events)
    }

    /** An AppLovin SDK init that ends uninitialised (no SDK key) is reported as a failure. */
    @Test
    fun appLovinInitWithoutAnSdkKeyFails() {
        val results = mutableListOf<Boolean>()
        // initSdk reports its outcome through the callback, and results collects it so the test
        // thread can wait on it.
        AppLovinInitializer.initSdk(RuntimeEnvironment.getApplication(), "") { results.add(it) }
        TestSdk.waitUntil { results.isNotEmpty() }
        // Exactly one false, so a second callback or a success both fail.
        assertEquals(listOf(false), results)
    }

    @Test
    fun rewardedHandsTheRewardToOnAdHide() {
        val activity = TestSdk.activity()
        // reward and reward_label come back on onAdHide's RewardModel, which Events writes as
        // type:amount, giving 'hide coins:5'.
        val rewarded = placement("MaxAdsTest-rewarded", "rewarded", "max-reward?reward=5&reward_label=coins&ecpm=4")

        val events = TestSdk.loadAndShow(activity, rewarded)
        TestSdk.waitFor(events, "hide")

        assertEquals(listOf("loaded", "showed", "hide coins:5"), events)
        // ecpm=4 over a thousand gives 0.004.
        TestSdk.assertEarning(rewarded, 0.004)
    }

    /** Native and MREC units fill an interstitial placement on FullScreenAdActivity, closed by the user. */
    @Test
    fun nativeAndMrecUnitsShowFullScreenUntilTheUserClosesThem() {
        val activity = TestSdk.activity()
        // Both are interstitial placements. The unitFormat override makes the MAX unit native or
        // banner, and the ad then goes onto the full-screen activity rather than into a container.
        val native = placement("MaxAdsTest-native-full", "interstitial", "max-native-full?body=Body&ecpm=1", unitFormat = "native")
        val mrec = placement("MaxAdsTest-mrec-full", "interstitial", "max-mrec-full?ecpm=5", unitFormat = "banner")

        // Each pair names the class the full-screen layout must hold for that unit:
        // MaxNativeAdView for native, MaxAdView for the banner-format MREC.
        for ((placement, adClass) in listOf(native to MaxNativeAdView::class.java, mrec to MaxAdView::class.java)) {
            val events = TestSdk.loadAndShow(activity, placement)
            // The SDK only records the start intent; the test builds and sets up the activity from
            // that intent itself.
            val screen = Robolectric.buildActivity(FullScreenAdActivity::class.java, startedFullScreen(events)).setup()
            TestSdk.waitFor(events, "showed")
            // The ad view is the first child of layout_ads in the full-screen layout.
            val shown = screen.get().findViewById<ViewGroup>(R.id.layout_ads).getChildAt(0)
            assertTrue("$placement shows ${shown?.javaClass}", adClass.isInstance(shown))
            if (placement == native) assertEquals("Body", shown.findViewById<TextView>(R.id.ad_body).text.toString())

            // Six seconds of main-looper time pass on the screen before the close tap.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
            screen.get().findViewById<View>(R.id.iv_close).performClick()
            // The screen goes through pause, stop and destroy before 'hide' is awaited.
            screen.pause().stop().destroy()
            TestSdk.waitFor(events, "hide")
            assertEquals(listOf("loaded", "showed", "hide"), events)
        }
        // ecpm=1 and ecpm=5 give 0.001 and 0.005.
        TestSdk.assertEarning(native, 0.001)
        TestSdk.assertEarning(mrec, 0.005)
    }

    /**
     * prebidMethod MAX: the Prebid bid (ecpm=4 in the partner unit) is handed to the MAX ad as local extras before it
     * loads, so the MAX fill is Prebid's and its revenue is the bid's price, not the MAX unit's own (ecpm=1).
     */
    @Test
    fun prebidBidReachesTheMaxLoadAndItsRevenue() {
        val activity = TestSdk.activity()
        // The bidder code carries the bid price ecpm=4. The fragment is appended after sdkKey as
        // more config members.
        val prebid = ""","prebidConfig":{"prebidMethod":"MAX","partnerUnitIdBidderCode":"MaxAdsTest-bid?ecpm=4"}"""
        val interstitial = placement("MaxAdsTest-prebid", "interstitial", "max-prebid?ecpm=1", extra = prebid)

        val events = TestSdk.loadAndShow(activity, interstitial)
        TestSdk.waitFor(events, "hide")

        assertEquals(listOf("loaded", "showed", "hide"), events)
        // The bid's ecpm=4 divided by 1000 gives 0.004.
        TestSdk.assertEarning(interstitial, 0.004)
        // No backend report mentioning this placement may contain the string value pa_request.
        assertTrue(TestSdk.backend.reports().none { it.body.contains("\"pa_request\"") && it.body.contains(interstitial) })
    }

    /** timeDelay 0 sets no Prebid fetch timeout: the bid that comes back still loads each full-screen MAX unit. */
    @Test
    fun prebidWithoutAFetchTimeoutStillLoads() {
        val activity = TestSdk.activity()
        val prebid = ""","timeDelay":0,"prebidConfig":{"prebidMethod":"MAX","partnerUnitIdBidderCode":"MaxAdsTest-bid0?ecpm=4"}"""
        // One load per unit format, in turn. Rewarded keeps its own placement format, and the
        // others are interstitial placements holding an interstitial, native or banner MAX unit.
        val results = listOf("rewarded", "interstitial", "native", "banner").associateWith { unit ->
            val format = if (unit == "rewarded") unit else "interstitial"
            val events = TestSdk.Events()
            // Only load, no show, so Events records just the loader callbacks.
            WeldeRoAdManager.getAdController().load(activity, placement("MaxAdsTest-prebid0-$unit", format, "max-$unit", unit, prebid), events)
            // Any first callback ends the wait, so an error shows up in the assertion below rather
            // than as a timeout.
            TestSdk.waitUntil(message = { "$unit: $events" }) { events.isNotEmpty() }
            events.toList()
        }
        // Every unit must have recorded exactly 'loaded' and nothing else.
        assertEquals(results.mapValues { listOf("loaded") }, results)
    }
}
