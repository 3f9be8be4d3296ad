/*
 * Checks the timed work a config's timeDelay drives, using AdMob configs whose delay each test
 * sets. A loaded interstitial that stays unshown reloads itself, and showing it stops further
 * reloads. A banner shown into a container of a resumed host is replaced by a new AdView. A banner
 * whose host has been destroyed is replaced by a freshly loaded ad that is not shown. placement()
 * registers a one-config waterfall, and showBanner builds the AppCompat host and its container and
 * returns everything the banner tests inspect. Time moves forward through Robolectric's main
 * looper.
 */
package io.weldero.mobile.core.base

import android.os.Looper.getMainLooper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import io.weldero.mobile.TestSdk
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The timed paths of a config's timeDelay: the reload of a cached ad, and the refresh of a shown container. */
@RunWith(RobolectricTestRunner::class)
class RefreshTest {
    /**
     * A getter, not a stored value, so each use reads whatever controller WeldeRoAdManager returns
     * at that moment.
     */
    private val controller get() = WeldeRoAdManager.getAdController()

    private fun placement(name: String, format: String, timeDelay: Long): String {
        val id = "RefreshTest-$name"
        // The unit string and the config id are unique per placement. timeDelay goes in as extra
        // JSON on the config.
        TestSdk.backend.waterfall(id, TestSdk.config("$id-1", "admob", format, "u/$name", ""","timeDelay":$timeDelay"""))
        return id
    }

    @Test
    fun aLoadedInterstitialReloadsAfterTimeDelayUntilItIsShown() {
        val activity = TestSdk.activity()
        // A timeDelay of 1500 ms, short enough for the test to wait out in real time.
        val placement = placement("interstitial", "interstitial", 1500)
        val events = TestSdk.Events()
        controller.load(activity, placement, events)
        TestSdk.waitFor(events, "loaded")
        // timeDelay later the cached ad loads again, and its listener hears it.
        TestSdk.waitUntil(message = { "no reload: $events" }) { events.count { it == "loaded" } == 2 }
        assertTrue(controller.isReady(placement))

        controller.show(activity, placement, null, events)
        // show is given the same listener, so "showed" and "hide" follow the two "loaded" events
        // in one list.
        TestSdk.waitFor(events, "hide")
        // The show cancelled the reload the second load queued.
        val end = System.currentTimeMillis() + 2000
        // 2000 ms outlasts the 1500 ms timeDelay. Idling the main looper every 10 ms lets any
        // reload that is still queued run, and it would show up as a third "loaded".
        while (System.currentTimeMillis() < end) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(listOf("loaded", "loaded", "showed", "hide"), events.toList())
    }

    /**
     * What a banner test needs after showing: the placement, the host controller for its
     * lifecycle, the container, the recorded events and the AdView first placed in the container.
     */
    private data class ShownBanner(
        val placement: String, val host: ActivityController<AppCompatActivity>, val box: FrameLayout,
        val events: TestSdk.Events, val shown: AdView
    )

    /** Loads and shows a banner (timeDelay 30 s) into a container of a new AppCompat host, till "showed". */
    private fun showBanner(name: String): ShownBanner {
        TestSdk.activity()
        val placement = placement(name, "banner", 30000)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Weldero_FullScreen) }.setup()
        val box = FrameLayout(host.get()).also { host.get().setContentView(it) }
        val events = TestSdk.Events()
        controller.loadAndShow(host.get(), placement, box, events, events)
        TestSdk.waitFor(events, "showed")
        /**
         * The cast throws ClassCastException if the container's first child is not an AdView.
         */
        return ShownBanner(placement, host, box, events, box.getChildAt(0) as AdView)
    }

    @Test
    fun aShownBannerInAResumedHostIsRefreshedAfterTimeDelay() {
        val (_, host, box, events, shown) = showBanner("resumed")

        // Advancing the looper by 30 s matches the 30000 ms timeDelay set in showBanner.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30))
        // timeDelay later a new ad takes the shown one's place in the container.
        TestSdk.waitUntil(message = { "no refresh: $events" }) { events.count { it == "showed" } == 2 }
        // !== checks identity, so a new AdView passes and the original one fails.
        assertTrue(box.getChildAt(0) is AdView && box.getChildAt(0) !== shown)
        host.pause().stop().destroy()
    }

    @Test
    fun aShownBannerWhoseHostIsDestroyedIsLoadedAgainAfterTimeDelay() {
        val (placement, host, box, events, shown) = showBanner("banner")
        // Once shown, the banner is consumed and the placement is not ready.
        assertFalse(controller.isReady(placement))

        host.pause().stop().destroy()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30))
        // timeDelay later the shown ad is dropped and a new one loaded, not shown: the placement is ready again.
        TestSdk.waitUntil(message = { "no new ad: $events" }) { controller.isReady(placement) }
        assertTrue(box.getChildAt(0) !== shown)
        // No second "showed": with the host gone, the new ad is only loaded and kept ready, and it
        // is never put into the container.
        assertEquals(listOf("loaded", "showed"), events.toList())
    }
}
