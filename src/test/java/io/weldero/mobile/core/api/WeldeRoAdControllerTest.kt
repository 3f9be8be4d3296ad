/*
 * Runs the public ad controller end to end, from load, show or loadAndShow to the events its
 * listeners record. Each test registers a waterfall on the shared backend under its own placement,
 * drives the controller, waits on the recorded events, and checks their exact order. Some tests
 * also check which configIds each ad-unit config request asked to skip. The activity, controller
 * and backend come from TestSdk and are shared across tests, so every placement and configId
 * carries the test's own prefix to keep state from leaking between tests. skipsAsked rebuilds the
 * passback order from the recorded requests, and closeDirectAd finishes a shown Direct ad so that
 * the hide event arrives.
 */
package io.weldero.mobile.core.api

import android.os.Looper.getMainLooper
import android.view.View
import io.weldero.mobile.TestSdk
import io.weldero.mobile.adapter.direct.ads.FullDirectAdActivity
import io.weldero.mobile.ads.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration

/** The core flow (issue 5) through WeldeRoAdManager's controller, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WeldeRoAdControllerTest {
    private val activity = TestSdk.activity()
    private val controller = WeldeRoAdManager.getAdController()
    private val backend = TestSdk.backend
    /**
     * One Events object is often passed as both the load and the show listener, so the assertions
     * read a single merged sequence in arrival order.
     */
    private val events = TestSdk.Events()

    /** A Direct interstitial config; without [creative] it has no adContent, so it fails to load. */
    private fun direct(configId: String, creative: Boolean = true, extra: String = "") = TestSdk.config(
        "WeldeRoAdControllerTest-$configId", "direct", "interstitial", "",
        extra + if (!creative) "" else ""","adContent":{"format":"full","type":"direct","data":""" +
            """{"title":"t","body":"b","icon":"","logo":"","url":"","closeTime":1000}}""",
    )

    /** The ad-unit config requests the SDK sent for [placement], each as the configIds it asked to skip. */
    private fun skipsAsked(placement: String): List<Set<String>> = backend.received()
        .filter { it.path.startsWith("/v2/ad-unit-configs") && "adUnitId=$placement&" in it.query }
        .map { r -> r.query.split("&").filter { it.startsWith("skipConfigs=") }
            .flatMap { URLDecoder.decode(it.substringAfter("="), "UTF-8").split(",") }.toSet() }

    /** Closes the shown Direct full-screen ad as the user does: the close button, once its countdown has run. */
    private fun closeDirectAd() {
        // nextStartedActivity pops one started intent per call, so the sequence drains intents
        // until it reaches the Direct screen. The sequence ends at the first null, so first throws
        // NoSuchElementException when no such activity was started.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .first { it.component?.className == FullDirectAdActivity::class.java.name }
        // The screen is built from the intent the SDK started it with, so it gets the same extras
        // the real launch would carry.
        val screen = Robolectric.buildActivity(FullDirectAdActivity::class.java, started).setup()
        // 1100 ms is past the closeTime of 1000 that direct() puts in the ad data, so the close
        // countdown has finished before the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100))
        screen.get().findViewById<View>(R.id.iv_close).performClick()
        // The screen is torn down after the click so that it does not stay alive into later steps
        // of the test.
        screen.pause().stop().destroy()
    }

    @Test
    fun loadMakesTheAdReadyAndShowShowsItUntilTheUserClosesIt() {
        val placement = "WeldeRoAdControllerTest-show"
        backend.waterfall(placement, direct("show-c1"))
        assertFalse(controller.isReady(placement))
        // Showing before any load finds nothing ready, which is where the leading "error
        // SHOW_ERROR" in the expected list comes from.
        controller.show(activity, placement, null, events)
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "loaded")
        assertTrue(controller.isReady(placement))

        controller.show(activity, placement, null, events)
        TestSdk.waitFor(events, "showed")
        // A shown ad is consumed: the placement stays not ready until another load completes.
        assertFalse(controller.isReady(placement))
        closeDirectAd()
        assertEquals(listOf("error SHOW_ERROR", "loaded", "showed", "hide"), events)
    }

    @Test
    fun loadPassesBackDownTheWaterfallSkippingEveryConfigThatFailed() {
        val placement = "WeldeRoAdControllerTest-passback"
        // c1 and c2 are built without a creative, so they have no adContent and fail to load; only
        // c3 can load.
        backend.waterfall(placement, direct("passback-c1", false), direct("passback-c2", false), direct("passback-c3"))
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "loaded")
        assertEquals(listOf("loaded"), events)
        // Each failed config joins the skip list of the next request. The first request skips
        // nothing, the second skips c1, and the third skips c1 and c2, then c3 loads.
        assertEquals(
            listOf(setOf(), setOf("WeldeRoAdControllerTest-passback-c1"),
                setOf("WeldeRoAdControllerTest-passback-c1", "WeldeRoAdControllerTest-passback-c2")),
            skipsAsked(placement),
        )
    }

    @Test
    fun loadAndLoadAndShowEndInNoAdWhenTheWaterfallIsExhausted() {
        val placement = "WeldeRoAdControllerTest-exhausted"
        // The only config fails, so the waterfall has nothing to pass back to and the load ends in
        // NO_AD.
        backend.waterfall(placement, direct("exhausted-c1", false))
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "error")
        // loadAndShow reports its failure once, through the load listener. That is why the list
        // ends at two NO_AD entries and holds no show error.
        controller.loadAndShow(activity, placement, null, events, events)
        TestSdk.waitUntil { events.size == 2 }
        assertEquals(listOf("error NO_AD", "error NO_AD"), events)
        assertFalse(controller.isReady(placement))
    }

    @Test
    fun aSecondLoadOfTheSamePlacementWaitsForTheOneRunningAndALaterOneUsesTheLoadedAd() {
        val placement = "WeldeRoAdControllerTest-queued"
        backend.waterfall(placement, direct("queued-c1"))
        val second = TestSdk.Events()
        // The second load starts while the first is still running for the same placement.
        controller.load(activity, placement, events)
        controller.load(activity, placement, second)
        TestSdk.waitUntil { "loaded" in events && "loaded" in second }
        // The waiting load hears the result of the running one, and hears it exactly once.
        assertEquals(listOf("loaded"), second)
        controller.load(activity, placement, events)
        TestSdk.waitUntil { events.size == 2 }
        assertEquals(listOf("loaded", "loaded"), events)
        // One config request in all: the queued load did not ask again, and the later load reused
        // the ad that was already ready.
        assertEquals(1, skipsAsked(placement).size)
    }

    @Test
    fun loadAndShowPassesBackThenShowsTheAdUntilTheUserClosesIt() {
        val placement = "WeldeRoAdControllerTest-loadAndShow"
        // Same shape as the passback test, but the third config is shown right away once it loads.
        backend.waterfall(placement, direct("las-c1", false), direct("las-c2", false), direct("las-c3"))
        controller.loadAndShow(activity, placement, null, events, events)
        TestSdk.waitFor(events, "showed")
        closeDirectAd()
        assertEquals(listOf("loaded", "showed", "hide"), events)
        // The last request is the one that loaded c3, so it skipped both failed configs.
        assertEquals(setOf("WeldeRoAdControllerTest-las-c1", "WeldeRoAdControllerTest-las-c2"), skipsAsked(placement).last())
    }

    @Test
    fun aRewardedAdHandsItsRewardToOnAdHide() {
        val placement = "WeldeRoAdControllerTest-reward"
        // The reward is written into the unit string, and the assertion below expects it to come
        // back as the argument of the hide event.
        backend.waterfall(placement,
            TestSdk.config("WeldeRoAdControllerTest-reward-c1", "admob", "rewarded", "ca-app-pub-1/rw?reward=coins:5"))
        controller.loadAndShow(activity, placement, null, events, events)
        TestSdk.waitFor(events, "hide")
        assertEquals(listOf("loaded", "showed", "hide coins:5"), events)
    }

    @Test
    fun aConfigAtItsFrequencyCapIsPassedBackAndADroppedCapMakesTheSdkAskAgain() {
        val placement = "WeldeRoAdControllerTest-capped"
        val capped = "WeldeRoAdControllerTest-capped-c1"
        // c1 allows one show per 60000 ms. On top of that, the caps response sets a per-user limit
        // of one impression in 60 for c1.
        backend.waterfall(placement, direct("capped-c1", extra = ""","maxShowTime":1,"timeoutMs":60000"""), direct("capped-c2"))
            .caps(placement, JSONArray("""[{"configId":"$capped","maxImpressionsPerUser":1,"maxImpressionTime":60}]"""), null)
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "loaded")
        controller.show(activity, placement, null, events)
        TestSdk.waitFor(events, "showed")
        closeDirectAd()

        // c1 has had its one show of the minute, and the server no longer lists that cap.
        backend.caps(placement, JSONArray(), null)
        // This load comes after c1's one show, and after the server's cap list has been emptied.
        controller.load(activity, placement, events)
        TestSdk.waitUntil { events.count { it == "loaded" } == 2 }
        assertEquals(listOf("loaded", "showed", "hide", "loaded"), events)
        // Every request before the show skipped nothing. Only the last one skips c1, because c1's
        // own maxShowTime count is spent even though the server no longer lists a cap for it.
        assertEquals(listOf(setOf(), setOf(), setOf(), setOf(capped)), skipsAsked(placement))
    }
}
