/*
 * Covers the SDK's start-up path from an un-initialised state. Consent must be gathered before
 * init succeeds, and a failing init-apps request falls back to the last stored init config unless
 * that cache was dropped. App de-activation must reach the registered listeners and hide a shown
 * ad. consentThenInit is the shared sequence: it gathers consent, waits for its callback, then
 * inits and waits for one more event, the init result. The @After hook clears the forced init
 * failure and re-initialises through TestSdk.activity(), so tests can run in any order.
 */
package io.weldero.mobile.core.api

import android.app.Activity
import io.weldero.mobile.TestSdk
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.utils.AppLifecycleObserver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Init (consent, init config, its cache) and app de-activation, from an un-initialised SDK (TestSdk.uninit);
 * each test leaves it initialised again.
 */
@RunWith(RobolectricTestRunner::class)
class WeldeRoAdInitTest {
    private val activity = TestSdk.activity()
    private val backend = TestSdk.backend
    private val events = TestSdk.Events()

    @After
    fun initAgain() {
        // A status of 0 is what these tests use to stop forcing a failure on a path.
        backend.fail("/v2/init-apps/", 0)
        TestSdk.activity()
    }

    private fun deActiveListener(name: String) = object : AppDeActiveListener {
        override fun onAppDeActive() { events.add(name) }
    }

    private fun consentThenInit() {
        WeldeRoAdManager.gatherConsent(activity) { events.add("consent") }
        TestSdk.waitFor(events, "consent")
        // The event count is noted here so that the wait below ends on the init result, not on the
        // consent event already recorded.
        val seen = events.size
        WeldeRoAd.instance.setInitAdListener(events).init(activity)
        TestSdk.waitUntil { events.size > seen }
    }

    @Test
    fun initBeforeConsentIsRefusedAndInitAfterConsentIsDone() {
        TestSdk.uninit()
        WeldeRoAd.instance.setInitAdListener(events).init(activity)
        // Asserted without any wait: the refusal reaches the listener before init returns.
        assertEquals(listOf("error CONSENT_NOT_SETTING"), events)
        consentThenInit()
        assertEquals(listOf("error CONSENT_NOT_SETTING", "consent", "init done"), events)
    }

    @Test
    fun initFailsWhenTheBackendFailsAndNothingIsCachedAndLoadsThenGetNoInit() {
        // With the init cache dropped and the backend failing, init has nothing to fall back to.
        TestSdk.uninit(dropInitCache = true)
        backend.fail("/v2/init-apps/", 500)
        consentThenInit()
        assertEquals(listOf("consent", "error INIT_ERROR"), events)
        WeldeRoAdManager.getAdController().load(activity, "WeldeRoAdInitTest-noInit", events)
        // Also checked without a wait: a load on an SDK that never initialised is refused at once
        // with NO_INIT.
        assertEquals("error NO_INIT", events.last())
    }

    @Test
    fun initUsesTheCachedInitConfigWhenTheBackendFailsAfterOneSuccess() {
        TestSdk.uninit()
        TestSdk.giveKey("WeldeRoAdInitTest-app")
        // The one successful init stores this body, including ortbGatewayServerUrl "ortb-1", which
        // is checked after the later failing init.
        backend.app("WeldeRoAdInitTest-app", JSONObject("""{"partners":[],"adUnits":[],"ortbGatewayServerUrl":"ortb-1"}"""))
        consentThenInit()
        assertEquals(listOf("consent", "init done"), events)

        TestSdk.uninit()
        WeldeRoAd.instance.ortbUrl = "" // only the init config sets it

        // The second init fails on the backend and must succeed from what the first one stored.
        backend.fail("/v2/init-apps/", 500)
        events.clear()
        consentThenInit()
        assertEquals(listOf("consent", "init done"), events)
        // The stored config sets the URL again. The test polls for it rather than reading it once.
        TestSdk.waitUntil { WeldeRoAd.ORTBUrl == "ortb-1" }

        // A body that is not an init config (no "partners") leaves the good cached one in place.
        TestSdk.uninit()
        // The request goes through again this time, but the body has no partners, so it must not
        // replace the stored config.
        backend.fail("/v2/init-apps/", 0).app("WeldeRoAdInitTest-app", JSONObject("""{"adUnits":[]}"""))
        events.clear()
        consentThenInit()
        assertEquals(listOf("consent", "init done"), events)
    }

    @Test
    fun appDeActiveListenersHearTheAppGoingAwayAndAShownAdIsHidden() {
        // An activity from before the SDK started; init registers the SDK's activity callbacks on this test's app.
        val before = Robolectric.buildActivity(Activity::class.java).setup()
        TestSdk.uninit()
        consentThenInit()
        // The SDK counts activities created minus destroyed since it registered, across tests: bring the count to
        // zero the way it resets itself (one destroy too many).
        val probe = deActiveListener("probe")
        WeldeRoAd.addAppDeActiveListener(probe)
        // Destroys are sent until the probe hears de-activation. The cap of 100 stops the loop if
        // the count never comes back to zero.
        repeat(100) { if ("probe" !in events) AppLifecycleObserver.onActivityDestroyed(activity) }
        WeldeRoAd.removeAppDeActiveListener(probe)

        val placement = "WeldeRoAdInitTest-deActive"
        backend.waterfall(placement, TestSdk.config("WeldeRoAdInitTest-deActive-c1", "direct", "interstitial", "",
            ""","adContent":{"format":"full","type":"direct","data":{"title":"t","body":"b","icon":"","logo":"","url":"","closeTime":1000}}"""))
        val controller = WeldeRoAdManager.getAdController()
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "loaded")
        controller.show(activity, placement, null, events)
        TestSdk.waitFor(events, "showed")
        val listener = deActiveListener("app de-active")
        val removed = deActiveListener("removed listener")
        WeldeRoAdManager.addAppDeActiveListener(listener)
        WeldeRoAdManager.addAppDeActiveListener(removed)
        // A listener that is added and then removed must not be called.
        WeldeRoAdManager.removeAppDeActiveListener(removed)
        // Clearing here means the assertion below sees only what the destroy causes.
        events.clear()

        // Destroying the activity that existed before init is expected to de-activate the app,
        // which calls the listener and hides the shown Direct ad.
        before.pause().stop().destroy()
        WeldeRoAdManager.removeAppDeActiveListener(listener)
        // The events list is the failure message, so a failing run shows what was actually heard.
        assertTrue(events.toString(), "app de-active" in events && "hide" in events && "removed listener" !in events)
    }
}
