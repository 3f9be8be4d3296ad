/*
 * Checks the reports the SDK posts to the backend as placements load, show and hide, and the
 * Firebase events it logs. The helpers read TestSdk.backend.reports(), keep those sent to one
 * endpoint path, parse the bodies as JSON and keep the ones whose adUnitId is the test's
 * placement. report() waits until a metric appears and then returns its body. Tests drive the
 * controller directly or through loadAndShow, then assert on metric counts and fields. Global
 * flags in LogUtils and PendingAdList are restored in finally blocks, because every test shares
 * the one SDK.
 */
package analytics

import admodel.AdUnit
import android.os.Looper.getMainLooper
import android.widget.FrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PendingAdList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the SDK reports to its backend (the stand-in) as ads load and show, and what it sends to Firebase. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    /**
     * A getter, so every use fetches the controller anew instead of holding one captured at
     * construction.
     */
    private val controller get() = WeldeRoAdManager.getAdController()

    /** The report bodies received for [placement], in arrival order. */
    private fun reports(placement: String, path: String = ReportEndpoint.REPORTS.path) = TestSdk.backend.reports()
        .filter { it.path == path }.map { JSONObject(it.body) }.filter { it.optString("adUnitId") == placement }

    private fun metrics(placement: String) = reports(placement).map { it.getString("metric") }

    /**
     * waitUntil returns once the metric is seen. let then re-reads the reports and returns the
     * first body with that metric, so the earliest one wins.
     */
    private fun report(placement: String, metric: String) =
        TestSdk.waitUntil(message = { "no $metric in ${metrics(placement)}" }) { metric in metrics(placement) }
            .let { reports(placement).first { it.getString("metric") == metric } }

    /** Runs the main looper one due task at a time, a few ms apart, so that a load takes time as over a network. */
    private fun stepUntil(done: () -> Boolean) {
        // A 15-second wall-clock limit, after which check throws 'timed out'.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs at most one due task per pass, unlike waitUntil's idle(), which drains them
            // all. With the 3 ms sleep, a load spans real time.
            shadowOf(getMainLooper()).run { if (!isIdle) runOneTask() }
            Thread.sleep(3)
        }
    }

    /**
     * Registers the waterfall and returns the same placement id, so the call can initialise a val.
     */
    private fun placement(placement: String, partner: String, format: String, adCode: String, extra: String = "") =
        placement.also { TestSdk.backend.waterfall(it, TestSdk.config("$it-c", partner, format, adCode, extra)) }

    @Test
    fun adMetricsCarryTheirDimensionsTheGeoCountryAndOneImpressionPerRequest() {
        val activity = TestSdk.activity()
        val unit = placement("ReportsTest-metrics", "admob", "interstitial", "u/metrics")
        val events = TestSdk.Events()
        controller.load(activity, unit, events)
        // stepUntil rather than waitFor, so the load spreads over several ms and its load_time
        // duration comes out above zero.
        stepUntil { "loaded" in events }
        // Two shows of the one placement. it counts 0 then 1, so each wait ends at one hide, then
        // two.
        repeat(2) {
            TestSdk.waitUntil { controller.isReady(unit) }
            Thread.sleep(20)
            // Load-next reloads the ad after the hide without a new request, so its second show has no impression left.
            controller.show(unit, AdRequest.Builder(activity).adShowedListener(events).isAllowLoadNext(true).build())
            TestSdk.waitUntil(message = { "${events.toList()}" }) { events.count { it == "hide" } == it + 1 }
        }
        // One view_ability report per show marks that both shows were reported.
        TestSdk.waitUntil(message = { "${metrics(unit)}" }) { metrics(unit).count { it == "view_ability" } == 2 }
        // Extra time for late reports, so a duplicate would show up in the single-count assertions
        // below.
        Thread.sleep(300)

        // The config fetch for this placement must have sent location=US in its query.
        assertTrue(TestSdk.backend.received().any { it.path == "/v2/ad-unit-configs/" && "adUnitId=$unit&location=US&" in it.query })
        assertEquals(1, metrics(unit).count { it == "sdk_request" })
        assertEquals(1, metrics(unit).count { it == "impression" })
        val request = report(unit, "sdk_request")
        assertEquals(listOf("test-app", "US", "mobile", "Activity"),
            listOf("appId", "country", "device", "screen").map { request.getString(it) })
        assertFalse(request.has("partnerId"))
        val loadTime = report(unit, "load_time")
        // The report's partnerId holds the config's partnerUnitId ('p-' plus the config id), not
        // the config's partnerId 'admob'.
        assertEquals(listOf("p-$unit-c", "$unit-c", "interstitial", "US", "android-1.6.2"),
            listOf("partnerId", "configId", "adFormat", "country", "sdkVersion").map { loadTime.getString(it) })
        assertTrue(loadTime.getLong("durationMs") > 0)
        assertTrue(report(unit, "display_time").getLong("durationMs") >= 20)
    }

    @Test
    fun earningIsReportedAsPaidAndSentToFirebaseScaledByTheConfig() {
        val activity = TestSdk.activity()
        // earningValueScale 2.0 travels in the config next to the app key.
        val unit = placement("ReportsTest-earning", "max", "interstitial", "max-earning?ecpm=3",
            ""","appKeyId":"ReportsTest-key","earningValueScale":2.0""")
        val events = TestSdk.Events()
        controller.loadAndShow(activity, unit, null, events, events)
        TestSdk.waitFor(events, "hide")

        val earning = report(unit, "est_earning")
        // The backend gets the unscaled earning: ecpm=3 over a thousand is 0.003.
        assertEquals(0.003, earning.getDouble("earningValue"), 1e-9)
        assertEquals("USD", earning.getString("earningCurrency"))
        val logged = FirebaseAnalytics.getLoggedEvents().filter { it.params.getString("ad_unit_name") == unit }
        // Two Firebase events per impression, in this order.
        assertEquals(listOf("weldero_ad_impression", "ad_impression"), logged.map { it.name })
        logged.forEach {
            // Firebase values are scaled by the config: 0.003 × 2.0 = 0.006.
            assertEquals(0.006, it.params.getDouble("value"), 1e-9)
            assertEquals(listOf("USD", "max", "$unit-c", "Activity"),
                listOf("currency", "ad_source", "configId", "weldero_screen").map { k -> it.params.getString(k) })
        }
    }

    @Test
    fun aPrebidLoadReportsItsBidderList() {
        val activity = TestSdk.activity()
        val unit = placement("ReportsTest-prebid", "admob", "interstitial", "u/prebid",
            ""","prebidConfig":{"prebidMethod":"ADMOB","partnerUnits":[{"partnerUnitId":"pu-1","bidderCode":"appnexus"}]}""")
        val events = TestSdk.Events()
        controller.load(activity, unit, events)
        TestSdk.waitFor(events, "loaded")
        // Prebid reports go to their own endpoint path, apart from the metric reports.
        TestSdk.waitUntil { reports(unit, ReportEndpoint.PREBID_REPORTS.path).isNotEmpty() }

        val body = reports(unit, ReportEndpoint.PREBID_REPORTS.path).single()
        // single() above also requires exactly one Prebid report for the load.
        assertFalse(body.has("metric") || body.has("partnerId"))
        assertEquals("$unit-c", body.getString("configId"))
        // listBidder holds one entry per configured partner unit, here pu-1 with appnexus.
        val bidder = body.getJSONArray("listBidder").getJSONObject(0)
        assertEquals(listOf("pu-1", "appnexus", "unknown"),
            listOf("partnerUnitId", "bidderCode", "status").map { bidder.getString(it) })
    }

    @Test
    fun aContainerReportsItsDisplayTimeWhenDetached() {
        val activity = TestSdk.activity()
        val unit = placement("ReportsTest-container", "admob", "banner", "u/container")
        val box = FrameLayout(activity)
        val root = FrameLayout(activity).apply { addView(box) }
        activity.setContentView(root)
        val events = TestSdk.Events()
        controller.loadAndShow(activity, unit, box, events, events)
        TestSdk.waitFor(events, "showed")
        // The ad stays attached for about 200 ms of wall time.
        Thread.sleep(200)
        // Detaching the container from the window is what ends the display here; no hide or close
        // is called.
        root.removeView(box)

        val displayTime = report(unit, "display_time")
        // At least the 200 ms slept.
        assertTrue(displayTime.getLong("durationMs") >= 200)
        assertEquals("Activity", displayTime.getString("screen"))
    }

    @Test
    fun devModeAndPendingUnitsOnAPublisherDeviceSuppressReports() {
        val activity = TestSdk.activity()
        val dev = placement("ReportsTest-dev", "admob", "interstitial", "u/dev")
        val pending = placement("ReportsTest-pending", "admob", "interstitial", "u/pending")
        val events = TestSdk.Events()
        // Dev mode is global, and finally resets it even if the load times out, so later tests
        // still report.
        LogUtils.isDevMode = true
        try {
            controller.load(activity, dev, events)
            TestSdk.waitFor(events, "loaded")
        } finally { LogUtils.isDevMode = false }
        // The pending unit is listed in PendingAdList while the publisher-device flag is on.
        val unit = AdUnit(pending, AdFormat.Interstitial)
        PendingAdList.adUnits.add(unit)
        LogUtils.isPubDevice = true
        try {
            controller.load(activity, pending, events)
            // The shared Events already holds the dev load's 'loaded', so this waits for a second
            // one.
            TestSdk.waitUntil { events.count { it == "loaded" } == 2 }
        } finally { PendingAdList.adUnits.remove(unit); LogUtils.isPubDevice = false }
        // Reports still flow for the pending unit: pa_inventory must arrive, only sdk_request is
        // held back.
        report(pending, "pa_inventory")
        // Time for late reports before the absences are asserted.
        Thread.sleep(300)

        // Dev mode leaves no reports at all for its placement.
        assertEquals(emptyList<String>(), metrics(dev))
        assertFalse("sdk_request" in metrics(pending))
    }

    @Test
    fun aSessionAndTheStoredCrashesAreSentAndACrashFileGoesOnlyAfterA200() {
        // Called only so that init has run and installed the crash handler.
        TestSdk.activity()
        // A crash on any thread goes through the handler that init installed.
        Thread { throw IllegalStateException("ReportsTest crash") }.apply { start(); join() }
        // The crash is stored as a file in the crash directory. single() fails if no file, or more
        // than one, holds this message.
        val crash = CrashReporter.crashDir!!.listFiles()!!.single { "ReportsTest crash" in it.readText() }
        val metrics = ReportEndpoint.APP_METRIC.path
        // Stands in for the next app start: reportSession sends the session and stored crashes on
        // CrashReporter's executor. get() on an empty task submitted after it blocks until the
        // executor has run that task.
        fun nextStart() = CrashReporter.reportSession().also { CrashReporter.executor.submit {}.get() }
        fun crashReports() = TestSdk.backend.reports().filter { it.path == metrics && "ReportsTest crash" in it.body }

        // The metric endpoint answers 500 for this start, and finally resets it to 0.
        TestSdk.backend.fail(metrics, 500)
        try { nextStart() } finally { TestSdk.backend.fail(metrics, 0) }
        // After a failed send the crash file is kept for the next start.
        assertTrue(crash.exists())
        nextStart()
        // After a successful send the file is deleted.
        assertFalse(crash.exists())

        // Two crash reports, one per start, the one answered with 500 included.
        assertEquals(2, crashReports().size)
        val body = JSONObject(crashReports().last().body)
        assertEquals(listOf("app_crash", "java.lang.IllegalStateException", "US", "test-app"),
            listOf("metric", "exception", "country", "appId").map { body.getString(it) })
        // The last app_session report, whichever start sent it.
        val session = TestSdk.backend.reports().map { JSONObject(it.body) }.last { it.optString("metric") == "app_session" }
        assertEquals(listOf("test-app", "US", "android-1.6.2"), listOf("appId", "country", "sdkVersion").map { session.getString(it) })
    }
}
