/*
 * Shared setup for the tests. It holds a lazily started backend serving an empty app config for
 * country US, a one-time consent and init of the SDK done by activity(), and helpers that register
 * waterfalls, load and show placements and wait for callbacks. Every wait pumps the Robolectric
 * main looper, because queued main-thread work runs only when the test idles it, and sleeps
 * briefly so background threads can progress. Events is the one listener passed for load, show and
 * init, and it turns callbacks into strings that tests compare exactly. The initialized flag and
 * InitGate state are process-wide, so uninit() must run before a test that inits again.
 */
package io.weldero.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.init.InitGate
import app.network.InitConfigLoader
import com.google.android.ump.UserMessagingPlatform
import io.weldero.mobile.ads.R
import io.weldero.mobile.backend.BackendStandIn
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.concurrent.ThreadPoolExecutor

/**
 * Test support shared by the SDK's tests. The SDK is a process singleton, so each Robolectric sandbox gets one backend
 * stand-in and one consented, initialised SDK; tests use their own placement ids on it.
 */
object TestSdk {
    const val KEY = "test-app"

    /**
     * Started on first use. The app KEY is registered with no partners or ad units, so a placement
     * exists only once a test registers its waterfall.
     */
    val backend: BackendStandIn by lazy {
        BackendStandIn.start().app(KEY, JSONObject("""{"partners":[],"adUnits":[]}""")).country("US")
    }

    /**
     * Set only after init reported 'init done'; uninit() clears it.
     */
    private var initialized = false

    /** Gives the app its io.weldero.key meta-data, as a host app's manifest does. */
    fun giveKey(key: String = KEY) {
        val app = RuntimeEnvironment.getApplication()
        // Writes straight into Robolectric's package info, so reading the application's meta-data
        // returns the key.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("io.weldero.key", key) }
    }

    /** A started activity, with the SDK consented and initialised against the backend stand-in (once per sandbox). */
    fun activity(): Activity {
        // Points the SDK at the backend's base URL through a system property, on every call and
        // before init runs.
        System.setProperty(BackendStandIn.PROPERTY, backend.url(""))
        giveKey()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!initialized) {
            // Resets the gate so the init below runs its whole flow.
            closeInitGate()
            val events = Events()
            // Consent is reset first so gatherConsent runs again; its callback adds 'consent'.
            UserMessagingPlatform.getConsentInformation(activity).reset()
            WeldeRoAdManager.gatherConsent(activity) { events.add("consent") }
            waitFor(events, "consent")
            // Events is the init listener. waitFor matches by prefix, so the check after it
            // requires 'init done' exactly.
            WeldeRoAd.instance.setInitAdListener(events).init(activity)
            waitFor(events, "init")
            check("init done" in events) { "init failed: $events" }
            initialized = true
        }
        return activity
    }

    /**
     * Un-initialises the SDK for a test of init itself: no consent, init gate closed (the next init runs the whole
     * flow), and with [dropInitCache] no cached init response. The next activity() initialises it again.
     */
    fun uninit(dropInitCache: Boolean = false) {
        // An earlier init's fetch still in flight (init finishes on the cached config first) would answer into the
        // closed gate and write the cache back.
        waitUntil { (InitConfigLoader.executor as ThreadPoolExecutor).activeCount == 0 }
        initialized = false
        closeInitGate()
        val app = RuntimeEnvironment.getApplication()
        UserMessagingPlatform.getConsentInformation(app).reset()
        // commit rather than apply, so the entry is gone before the next init reads the
        // preferences.
        if (dropInitCache) app.getSharedPreferences("pub_star_prefs", 0).edit().remove("TAG_INIT_CACHE").commit()
    }

    /**
     * Resets every InitGate field the init flow sets, so a later init starts from nothing.
     */
    private fun closeInitGate() =
        InitGate.apply { done = false; initResult = null; completedSources.clear(); geoLoaded = false; initialized = false }

    /** Load and show [placement] through the public controller, recording the callbacks. */
    fun loadAndShow(activity: Activity, placement: String, container: ViewGroup? = null) =
        Events().also { WeldeRoAdManager.getAdController().loadAndShow(activity, placement, container, it, it) }

    /** The earning values of the Est_Earning reports the backend received for [placement]. */
    fun earnings(placement: String): List<Double> = backend.reports().map { JSONObject(it.body) }
        .filter { it.optString("metric") == "est_earning" && it.optString("adUnitId") == placement }
        .map { it.getDouble("earningValue") }

    fun assertEarning(placement: String, value: Double) =
        waitUntil(message = { "earnings of $placement: ${earnings(placement)}" }) { earnings(placement) == listOf(value) }

    /** A config of a placement's waterfall, as the backend serves it. */
    fun config(configId: String, partnerId: String, adFormat: String, adCode: String, extra: String = ""): JSONObject =
        JSONObject("""{"configId":"$configId","partnerId":"$partnerId","adFormat":"$adFormat",""" +
            """"partnerUnitFormat":"$adFormat","partnerUnitId":"p-$configId","adCode":"$adCode"$extra}""")

    /** Runs the main looper (and lets the SDK's background threads work) until [events] holds one starting with [prefix]. */
    fun waitFor(events: Events, prefix: String, timeoutMs: Long = 15000) =
        waitUntil(timeoutMs, { "no '$prefix' in $events" }) { events.any { it.startsWith(prefix) } }

    fun waitUntil(timeoutMs: Long = 15000, message: () -> String = { "timed out" }, condition: () -> Boolean) {
        // A wall-clock deadline. Each pass runs all due main-looper tasks, checks the condition,
        // then sleeps 10 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only after the deadline. message is evaluated only here, so it shows the state
        // at the timeout.
        throw AssertionError(message())
    }

    /**
     * Runs the next full-screen ad screen the SDK started (the app's FullScreenAdActivity or Prebid's interstitial
     * screens; other started activities are skipped), waits for "showed", lets [seconds] pass on it, then the user taps
     * its close button; waits for "hide".
     */
    fun watchAndClose(events: Events, seconds: Long) {
        val app = RuntimeEnvironment.getApplication()
        val screens = setOf("FullScreenAdActivity", "InterstitialAdActivity", "InterstitialVideoActivity")
        var intent: Intent? = null
        waitUntil(message = { "no ad screen started: $events" }) {
            // Consumes started intents until one whose simple class name is an ad screen; the
            // others are dropped from the queue.
            intent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component!!.className.substringAfterLast('.') in screens }
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
        waitFor(events, "showed")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        val closes = ArrayList<View>()
        // Collects views whose content description contains 'close'. When there is none, the
        // layout's iv_close is tapped.
        screen.get().window.decorView.findViewsWithText(closes, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        (closes.firstOrNull() ?: screen.get().findViewById(R.id.iv_close)).performClick()
        screen.pause().stop().destroy()
        waitFor(events, "hide")
    }

    /** Records every SDK callback it gets, in order, as short strings ("loaded", "error NO_AD", "hide reward:5"...). */
    class Events : AdLoaderListener, AdShowedListener, InitAdListener,
        MutableList<String> by Collections.synchronizedList(mutableListOf()) {
        override fun onLoaded() { add("loaded") }
        override fun onAdShowed() { add("showed") }
        /**
         * A null model gives plain 'hide'; a reward gives, for example, 'hide coins:5' from its
         * type and amount.
         */
        override fun onAdHide(model: RewardModel?) { add(if (model == null) "hide" else "hide ${model.type}:${model.amount}") }
        /**
         * Error codes are recorded by enum name, for example 'error NO_VIEW_TO_ATTACH'.
         */
        override fun onError(code: ErrorCode) { add("error ${code.name}") }
        override fun onDone() { add("init done") }
        override fun toString() = toList().toString()
    }
}
