/*
 * Exercises the AdMob adapters through the shared controller and, in the last two tests, by
 * building adapters directly. The placement helper writes a two-config waterfall whose first unit
 * never fills, so each load also passes through a failed config. showFullScreen drives one
 * full-screen show to its hide event, and earnings gathers a placement's paid events from both the
 * backend's reports and the logged analytics events. Unit ids carry query parameters whose values
 * the assertions expect back: ecpm=2 is later asserted as 0.002 earned per impression. setUp gives
 * each test a fresh activity before it runs.
 */
package admob

import admodel.PrebidMethod
import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import io.weldero.mobile.TestSdk
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Google (AdMob) formats loaded and shown through the public controller, against the Google stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GoogleAdsTest {
    private lateinit var activity: Activity
    private val controller get() = WeldeRoAdManager.getAdController()

    @Before
    fun setUp() {
        activity = TestSdk.activity()
    }

    /**
     * A placement whose waterfall starts with a config that AdMob doesn't fill, so every show below also proves
     * the format's load failure passes back to the next config. [params] go into the filling unit id; [extra] into
     * both configs.
     */
    private fun placement(name: String, format: String, unitFormat: String, params: String, extra: String = ""): String {
        val id = "GoogleAdsTest-$name"
        // Both configs share format, extra and partnerUnitFormat; only the ad code differs, so the
        // first config's failure comes from its nofill unit alone.
        fun config(configId: String, adCode: String) =
            TestSdk.config(configId, "admob", format, adCode, extra).put("partnerUnitFormat", unitFormat)
        // Order matters: -0 comes first and is expected to fail, so earnings naming $id-1 show the
        // waterfall moved on to the second config.
        TestSdk.backend.waterfall(id, config("$id-0", "ca-app-pub-1/$name-nofill"), config("$id-1", "ca-app-pub-1/$name?$params"))
        return id
    }

    /** The paid events of [placement] as the backend's Est_Earning reports and Firebase's events got them. */
    private fun earnings(placement: String, impressions: Int = 1): List<String> {
        // Rebuilt on every call because reports keep arriving: report bodies are parsed as JSON
        // and kept when their metric is est_earning for this placement, then written as configId,
        // value and currency.
        fun reported() = TestSdk.backend.reports().map { JSONObject(it.body) }
            .filter { it.optString("metric") == "est_earning" && it.optString("adUnitId") == placement }
            .map { "${it.getString("configId")} ${it.getDouble("earningValue")} ${it.getString("earningCurrency")}" }
        // Only the backend reports are awaited, one per impression; the analytics events are read
        // once afterwards, so each impression adds two entries to the returned list.
        TestSdk.waitUntil(message = { "est_earning reports for $placement: ${reported()}" }) { reported().size >= impressions }
        // Analytics events for the same placement are appended in the same form, so one impression
        // at ecpm=2 gives two copies of id-1 0.002 USD.
        return reported() + FirebaseAnalytics.getLoggedEvents()
            .filter { it.name == "weldero_ad_impression" && it.params.getString("ad_unit_name") == placement }
            .map { "${it.params.getString("configId")} ${it.params.getDouble("value")} ${it.params.getString("currency")}" }
    }

    /**
     * Loads and shows a full-screen placement ([start] asks for it): the stand-in closes its own ads, one in the SDK's
     * screen is closed there as a user would.
     */
    private fun showFullScreen(placement: String, inSdkScreen: Boolean = false,
                               start: (TestSdk.Events) -> Unit = { controller.loadAndShow(activity, placement, null, it, it) }): List<String> {
        val events = TestSdk.Events()
        // start defaults to loadAndShow with no container, so the ad opens full screen; callers
        // pass their own start to use load-next or a bare show.
        start(events)
        // Only native and banner units shown full screen go through the SDK's screen; other
        // formats need no screen driving here and go straight to waiting for hide.
        if (inSdkScreen) {
            var intent: Intent? = null
            TestSdk.waitUntil(message = { "no ad screen for $placement: $events" }) {
                // This is the same intent polling as for direct ads, matching the SDK's
                // FullScreenAdActivity instead.
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                intent != null && intent!!.component?.className == FullScreenAdActivity::class.java.name
            }
            System.gc() // the ad screen holds its view weakly: a collection before it is up must not lose the ad
            val screen = Robolectric.buildActivity(FullScreenAdActivity::class.java, intent).setup()
            // showed is awaited once the screen is set up and before the countdown is idled
            // through.
            TestSdk.waitFor(events, "showed")
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)) // the close button comes after a 5 s countdown
            screen.get().findViewById<View>(R.id.iv_close).performClick()
            screen.pause().stop().destroy()
        }
        // Every path ends on hide; the returned list holds the whole event sequence, and a
        // rewarded hide carries its reward, as in hide coins:5.
        TestSdk.waitFor(events, "hide")
        return events.toList()
    }

    @Test
    fun bannerAndNativeShowInTheirContainersTheNativeLoadsItsNextAndTheyReportTheirPaidEvents() {
        // Each ecpm value reappears in the earnings below divided by a thousand.
        val banner = placement("banner", "banner", "banner", "ecpm=2")
        val native = placement("native", "native", "native", "ecpm=3&headline=Hello")
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val bannerBox = FrameLayout(activity).also { root.addView(it) }
        val nativeBox = FrameLayout(activity).also { root.addView(it) }

        val bannerEvents = TestSdk.Events()
        controller.loadAndShow(activity, banner, bannerBox, bannerEvents, bannerEvents)
        val nativeEvents = TestSdk.Events()
        // A Medium native with load-next, so a second native becomes ready after this show.
        controller.loadAndShow(native, NativeAdRequest.Builder(activity).sizeType(NativeAdRequest.Type.Medium).isAllowLoadNext(true)
            .adLoaderListener(nativeEvents).adShowedListener(nativeEvents).withView(nativeBox).build())
        // Both loads run together; waiting on each listener in turn accepts either order of
        // completion.
        TestSdk.waitFor(bannerEvents, "showed")
        TestSdk.waitFor(nativeEvents, "showed")

        assertEquals(listOf("loaded", "showed"), bannerEvents.toList())
        assertEquals(listOf("loaded", "showed"), nativeEvents.toList())
        assertTrue(bannerBox.childCount == 1 && bannerBox.getChildAt(0) is AdView)
        assertTrue(nativeBox.childCount == 1 && nativeBox.getChildAt(0) is NativeAdView)
        assertEquals("Hello", nativeBox.findViewById<TextView>(R.id.ad_headline).text.toString())
        // Load-next: once shown, the native loads the placement's next ad, which the next show puts in its container.
        TestSdk.waitUntil(message = { "the next native never got ready" }) { controller.isReady(native) }
        val nextBox = FrameLayout(activity).also { root.addView(it) }
        val nextEvents = TestSdk.Events()
        // Shown with only a show listener; the ad must be the one loaded in the background after
        // the first native showed.
        controller.show(activity, native, nextBox, nextEvents)
        TestSdk.waitFor(nextEvents, "showed")
        assertTrue(nextBox.getChildAt(0) is NativeAdView)
        // The impression, hence the paid event, comes once the ad is in the window: eCPM 2 earns 0.002 per impression.
        assertEquals(List(2) { "$banner-1 0.002 USD" }, earnings(banner))
        // Two native impressions at ecpm=3, each counted once by a backend report and once by an
        // analytics event, give four entries of 0.003.
        assertEquals(List(4) { "$native-1 0.003 USD" }, earnings(native, impressions = 2))
    }

    @Test
    fun fullScreenFormatsShowCloseAndReportTheirPaidEvents() {
        val interstitial = placement("interstitial", "interstitial", "interstitial", "ecpm=1")
        // partnerUnitFormat lets an interstitial placement use a native or banner AdMob unit;
        // those two are shown in the SDK's screen below.
        val nativeFull = placement("nativefull", "interstitial", "native", "ecpm=2")
        val mrecFull = placement("mrec", "interstitial", "banner", "ecpm=3")
        val rewarded = placement("rewarded", "rewarded", "rewarded", "ecpm=4&reward=coins:5")
        val appOpen = placement("appopen", "app_open", "app_open", "ecpm=5")

        // Shows run one after another, each reaching hide before the next one starts.
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(interstitial))
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(nativeFull, inSdkScreen = true))
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(mrecFull, inSdkScreen = true))
        assertEquals(listOf("loaded", "showed", "hide coins:5"), showFullScreen(rewarded))
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(appOpen))

        // Earnings are checked after all the shows: ecpm 1 to 5 give 0.001 to 0.005 per
        // impression, each recorded by one backend report and one analytics event.
        assertEquals(List(2) { "$interstitial-1 0.001 USD" }, earnings(interstitial))
        assertEquals(List(2) { "$nativeFull-1 0.002 USD" }, earnings(nativeFull))
        assertEquals(List(2) { "$mrecFull-1 0.003 USD" }, earnings(mrecFull))
        assertEquals(List(2) { "$rewarded-1 0.004 USD" }, earnings(rewarded))
        assertEquals(List(2) { "$appOpen-1 0.005 USD" }, earnings(appOpen))
    }

    /** A full-screen MREC shown with load-next loads the placement's next ad once closed, and that one shows too. */
    @Test
    fun aFullScreenMrecWithLoadNextLoadsItsNextAdWhichShows() {
        val mrec = placement("mrec-next", "interstitial", "banner", "ecpm=3")
        // The custom start uses the AdRequest form to pass load-next, with no container, so the ad
        // still opens full screen.
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(mrec, inSdkScreen = true) {
            controller.loadAndShow(mrec, AdRequest.Builder(activity).isAllowLoadNext(true).adLoaderListener(it).adShowedListener(it).build())
        })
        TestSdk.waitUntil(message = { "the next MREC never got ready" }) { controller.isReady(mrec) }
        // The second show loads nothing itself, so its events hold showed and hide but no loaded.
        assertEquals(listOf("showed", "hide"), showFullScreen(mrec, inSdkScreen = true) { controller.show(activity, mrec, null, it) })
    }

    /**
     * Prebid (prebidMethod ADMOB) with timeDelay 0, which sets no timeout: each full-screen format fetches demand,
     * then loads and shows, and the single-thread executor that fetched it ends once demand has answered.
     */
    @Test
    fun prebidLoadsWithoutATimeoutShowAndLeaveNoFetchWorkerBehind() {
        // Extra JSON that goes into both configs: timeDelay 0 and an ADMOB Prebid config whose
        // bidder code carries its own ecpm of 4.
        val prebid = ""","timeDelay":0,"prebidConfig":{"prebidMethod":"ADMOB","partnerUnitIdBidderCode":"bid?ecpm=4"}"""
        // Idle single-thread executors: pools whose only thread, "pool-N-thread-1", waits on its task queue.
        fun idleWorkers() = Thread.getAllStackTraces().entries.groupBy { it.key.name.substringBefore("-thread-") }.filter { (pool, threads) ->
            threads.singleOrNull()?.let { (t, stack) -> t.name == "$pool-thread-1" && stack.any { it.className.endsWith("LinkedBlockingQueue") } } == true
        }.keys
        // Threads are grouped by their name before -thread-, so pool-7-thread-1 falls under
        // pool-7, and a group is kept only if that one thread is pool-7-thread-1 and is waiting in
        // a LinkedBlockingQueue. The set is taken before the shows, so pools that were idle before
        // the shows are never counted.
        val before = idleWorkers()

        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(placement("prebid-interstitial", "interstitial", "interstitial", "", prebid)))
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(placement("prebid-nativefull", "interstitial", "native", "", prebid), inSdkScreen = true))
        assertEquals(listOf("loaded", "showed", "hide"), showFullScreen(placement("prebid-mrec", "interstitial", "banner", "", prebid), inSdkScreen = true))
        assertEquals(listOf("loaded", "showed", "hide coins:5"), showFullScreen(placement("prebid-rewarded", "rewarded", "rewarded", "reward=coins:5", prebid)))
        // A pool that is new and still idle after the four shows would be a fetch executor left
        // running; the wait gives the last one time to end.
        TestSdk.waitUntil(message = { "fetch workers left: ${idleWorkers() - before}" }) { (idleWorkers() - before).isEmpty() }
    }

    /**
     * A Prebid interstitial (timeDelay 3 s) shown twice at once: the second show fails and says so. Its next load starts
     * just as the first load's timeout comes due, and loads: that load's timeout no longer acts once demand answered.
     */
    @Test
    fun aPrebidInterstitialReportsAFailedShowAndLoadsAgainAsItsFirstTimeoutComesDue() {
        // Built directly, without the controller: 3000 is the timeDelay, and the Prebid config's
        // bidder code carries ecpm 1.
        val ad = AdmobInterstitialAd("GoogleAdsTest-twice", "ca-app-pub-1/twice", "", 3000, 0, 0,
            PrebidConfig(prebidMethod = PrebidMethod.ADMOB, partnerUnitIdBidderCode = "bid?ecpm=1"))
        val events = TestSdk.Events()
        ad.load(AdRequest(AdRequest.Builder(activity).adLoaderListener(events)))
        TestSdk.waitFor(events, "loaded")
        // Both shows are started before any event is awaited; the first plays through to hide and
        // the second must fail with SHOW_ERROR.
        repeat(2) { ad.show(AdRequest(AdRequest.Builder(activity).adShowedListener(events))) }
        TestSdk.waitFor(events, "error")
        assertEquals(listOf("loaded", "showed", "hide", "error SHOW_ERROR"), events.toList())

        ShadowSystemClock.advanceBy(Duration.ofMillis(3000)) // the first load's timeout is due, not yet run
        val next = TestSdk.Events()
        // A second load on the same adapter with a fresh listener must still end in loaded, even
        // though the first load's timeout is already due.
        ad.load(AdRequest(AdRequest.Builder(activity).adLoaderListener(next)))
        TestSdk.waitFor(next, "loaded")
        // The first listener's list is unchanged, so the due timeout reported nothing to it
        // either.
        assertEquals(listOf("loaded", "showed", "hide", "error SHOW_ERROR"), events.toList())
    }

    /** A native ad used on its own has no cache listener: its show is reported as a show alone. */
    @Test
    fun aNativeAdWithoutACacheListenerShowsWithoutAnError() {
        val box = FrameLayout(activity).also { activity.setContentView(it) }
        val events = TestSdk.Events()
        // Built by hand outside the controller, so no cache listener is attached, which is the
        // case under test.
        AdmobNativeAd("GoogleAdsTest-alone", "ca-app-pub-1/alone", "", -1, 0, 0, null).loadAndShow(true,
            NativeAdRequest.Builder(activity).adLoaderListener(events).adShowedListener(events).withView(box).build())
        TestSdk.waitFor(events, "showed")
        // A stray error would lengthen this list, so equality shows the show raised none.
        assertEquals(listOf("loaded", "showed"), events.toList())
    }
}
