/*
 * Drives the Prebid rendering interstitial screens under Robolectric. showAndClose runs a unit's
 * show call and takes the intent the host activity started. It checks that the intent targets the
 * expected activity class, builds that activity, and advances the main looper for the play time.
 * It then taps the single view described as close and destroys the screen. The first test uses an
 * HTML bid and a rewarded video bid, whose ad codes carry ecpm, reward and duration, and asserts
 * the listener callbacks in order. The second test fills InterstitialAdActivity's pending static
 * fields directly and checks that the view reports SHOWN, then CLOSED.
 */
package org.prebid.mobile.api.rendering.interstitial

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.CustomInterstitialAdUnit
import org.prebid.mobile.api.rendering.CustomInterstitialView
import org.prebid.mobile.api.rendering.CustomRewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.interstitial.rewarded.Reward
import org.prebid.mobile.rendering.views.webview.WebViewBase
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InterstitialActivitiesTest {
    /**
     * Both units of the first test append here, so the final assertion checks their callbacks as
     * one sequence.
     */
    private val events = mutableListOf<String>()

    /** Opens the screen the unit asked for, taps its close button once it shows and destroys it. */
    private fun <T : Activity> showAndClose(host: Activity, screen: Class<T>, show: () -> Unit, playFor: Duration) {
        show()
        shadowOf(getMainLooper()).idle()
        val intent = shadowOf(host).nextStartedActivity
        // Fails at once if the unit picked the wrong screen, for example an HTML bid opening the
        // video activity.
        assertEquals(screen.name, intent.component?.className)
        val controller = Robolectric.buildActivity(screen, intent).setup()
        // The video run passes two seconds, longer than its duration=1 ad; the HTML run passes
        // zero.
        shadowOf(getMainLooper()).idleFor(playFor)
        val close = ArrayList<View>().also {
            // findViewsWithText matches content descriptions that contain "close", ignoring case.
            // single() then fails unless exactly one such view exists, so a missing or doubled
            // close button fails the test.
            controller.get().window.decorView.findViewsWithText(it, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single()
        close.performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // Lets work posted during teardown run before the caller shows the next unit or asserts
        // events.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun htmlBidOpensInterstitialAdActivityAndVideoBidOpensInterstitialVideoActivity() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val html = CustomInterstitialAdUnit(host, "html?ecpm=1", null, null)
        html.k = object : InterstitialAdUnitListener {
            override fun onAdLoaded(unit: CustomInterstitialAdUnit) { unit.c() }
            override fun onAdDisplayed(unit: CustomInterstitialAdUnit) { events += "html displayed" }
            override fun onAdFailed(unit: CustomInterstitialAdUnit, e: AdException) { events += "html failed $e" }
            override fun onAdClicked(unit: CustomInterstitialAdUnit) {}
            override fun onAdClosed(unit: CustomInterstitialAdUnit) { events += "html closed" }
        }
        showAndClose(host, InterstitialAdActivity::class.java, { html.b() }, Duration.ZERO)

        val video = CustomRewardedAdUnit(host, "video?reward=3&duration=1", null)
        video.k = object : RewardedAdUnitListener {
            override fun onAdLoaded(unit: CustomRewardedAdUnit) { unit.c() }
            override fun onAdDisplayed(unit: CustomRewardedAdUnit) { events += "video displayed" }
            override fun onAdFailed(unit: CustomRewardedAdUnit, e: AdException) { events += "video failed $e" }
            override fun onAdClicked(unit: CustomRewardedAdUnit) {}
            override fun onAdClosed(unit: CustomRewardedAdUnit) { events += "video closed" }
            override fun onUserEarnedReward(unit: CustomRewardedAdUnit, reward: Reward) { events += "reward ${reward.count}" }
        }
        showAndClose(host, InterstitialVideoActivity::class.java, { video.b() }, Duration.ofSeconds(2))

        // The reward comes between displayed and closed for the video unit, and the ad code's
        // reward=3 arrives as a count of 3.
        assertEquals(listOf("html displayed", "html closed", "video displayed", "reward 3", "video closed"), events)
    }

    /** InterstitialAdActivity tells the interstitial's view CLOSED once when it goes away. */
    @Test
    fun htmlScreenReportsClosedOnceWhenDestroyed() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // These static fields are filled before the activity is built without an intent, so the
        // screen's content comes from them.
        InterstitialAdActivity.pendingWebView = WebViewBase(host, "<p>ad</p>")
        InterstitialAdActivity.pendingManager = CustomInterstitialManager()
        // The lambda records each state the view is told, in its string form.
        InterstitialAdActivity.pendingView = CustomInterstitialView(host, null) { events += "$it" }
        Robolectric.buildActivity(InterstitialAdActivity::class.java).setup().pause().stop().destroy()
        shadowOf(getMainLooper()).idle()

        assertEquals(listOf("SHOWN", "CLOSED"), events)
    }
}
