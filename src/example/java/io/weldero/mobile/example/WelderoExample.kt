/*
 * Runs the SDK end to end under Robolectric. A local backend is set up with one ad unit per
 * format, each with a one-entry Google waterfall, and the SDK key is placed in the app's manifest
 * metadata. Then consent, init and one load-and-show per format run in that order. Every SDK
 * callback goes through print, which records the line and echoes it. After each step, waitFor
 * spins the main looper until the expected line appears or 15 seconds pass, so init starts only
 * after consent is gathered and each format loads only after init is done.
 */
package io.weldero.mobile.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import io.weldero.mobile.backend.BackendStandIn
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, run under Robolectric against the backend stand-in: give the key, gather consent, init, then
 * load and show one ad of each format (Google placements) in its own Activity, printing every callback.
 * Run: mvn -B -ntp test -Dtest=WelderoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class WelderoExample {
    /**
     * The same key is registered as the backend app key and written into the manifest metadata
     * below, so the SDK finds this app's config.
     */
    private val key = "example-app"
    /**
     * The SDK's threads and the test thread both touch printed, so every read and write happens
     * inside synchronized(printed).
     */
    private val printed = mutableListOf<String>()

    /** The placements: format to the Google ad unit id its one-config waterfall serves. */
    private val placements = linkedMapOf(
        "banner" to "ca-app-pub-example/banner",
        "native" to "ca-app-pub-example/native?headline=Example",
        "interstitial" to "ca-app-pub-example/interstitial",
        "rewarded" to "ca-app-pub-example/rewarded?reward=coins:5",
        "app_open" to "ca-app-pub-example/app_open",
    )

    @Test
    fun gatherConsentInitAndShowEachFormat() {
        // The backend: the app's config (its key, its placements) and each placement's waterfall.
        val backend = BackendStandIn.start().country("US").app(key, JSONObject().put("partners", JSONArray())
            .put("adUnits", JSONArray(placements.keys.map { JSONObject().put("adUnitId", "example_$it").put("adFormat", it) })))
        // Each waterfall is keyed by "example_<format>", the same adUnitId the app config lists.
        // So the banner placement is served by config "example_banner-google" with ad code
        // "ca-app-pub-example/banner".
        placements.forEach { (format, unitId) ->
            backend.waterfall("example_$format", JSONObject().put("configId", "example_$format-google")
                .put("partnerId", "admob").put("adFormat", format).put("adCode", unitId))
        }

        // The manifest's <meta-data android:name="io.weldero.key" android:value="example-app"/>.
        val app = RuntimeEnvironment.getApplication()
        // Replaces the application's metadata bundle in Robolectric's package manager so the key
        // can be read as if from a real manifest. It is set before consent and init run.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("io.weldero.key", key) }

        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        WeldeRoAdManager.gatherConsent(main) { formError -> print("consent", "gathered (form error: ${formError?.message})") }
        waitFor("consent")
        WeldeRoAd.instance.setInitAdListener(object : InitAdListener {
            override fun onDone() = print("init", "done")
            override fun onError(code: ErrorCode) = print("init", "error $code")
        }).init(main)
        waitFor("init")

        for (format in placements.keys) {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Only banner and native get a container, which also becomes the activity's content
            // view. The container also picks the event waited for below: non-null waits for
            // "showed", null waits for "hidden".
            val container = if (format == "banner" || format == "native") FrameLayout(activity).also(activity::setContentView) else null
            WeldeRoAdManager.getAdController().loadAndShow(activity, "example_$format", container, object : AdLoaderListener {
                override fun onLoaded() = print(format, "loaded")
                override fun onError(code: ErrorCode) = print(format, "load error $code")
            }, object : AdShowedListener {
                override fun onAdShowed() = print(format, "showed")
                // A null RewardModel prints just "hidden". Otherwise the type and amount are
                // appended, as in "rewarded: hidden, reward type:amount".
                override fun onAdHide(any: RewardModel?) = print(format, "hidden" + (any?.let { ", reward ${it.type}:${it.amount}" } ?: ""))
                override fun onError(code: ErrorCode) = print(format, "show error $code")
            })
            // Banner and native stay on screen; full-screen ads are done once hidden.
            waitFor("$format: " + if (container != null) "showed" else "hidden", "$format: load error", "$format: show error")
        }
        // The backend stays up until the JVM ends: the SDK still posts its reports to it after the last callback.
    }

    /**
     * The line is added under the lock before it is echoed, so a waitFor loop sees it on its next
     * check whichever thread called print.
     */
    private fun print(source: String, event: String) = "$source: $event".let { synchronized(printed) { printed += it }; println(it) }

    /** Runs the main looper, letting the SDK's threads work, until a line starting with one of [prefixes] is printed. */
    private fun waitFor(vararg prefixes: String) {
        // The wait budget is 15 seconds. Past it, check throws with "no " plus the first prefix,
        // for example "no consent" or "no banner: showed".
        val end = System.currentTimeMillis() + 15000
        // Matching is by prefix. "consent" matches "consent: gathered (form error: null)", and
        // "banner: load error" matches any load error code for banner.
        while (synchronized(printed) { printed.none { line -> prefixes.any(line::startsWith) } }) {
            check(System.currentTimeMillis() < end) { "no ${prefixes.first()}" }
            // idle runs the tasks already posted to the main looper. The short sleep then gives
            // background threads time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
