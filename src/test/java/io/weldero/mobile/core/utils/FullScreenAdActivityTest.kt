/*
 * Checks FullScreenAdActivity under Robolectric, from the startFullAd call to the activity's
 * destruction. The ad view passed in must end up inside the layout_ads container. A second start
 * while a screen is showing opens nothing. The tv_time countdown text appears, and the close
 * button finishes the screen. A local ACTION_STOP_AD broadcast also finishes a screen. One
 * listener records every callback, so the order of showed, hide and destroy is asserted across
 * both runs.
 */
package io.weldero.mobile.core.utils

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.models.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullScreenAdActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a field, so the second run's callbacks are appended after the first run's and the
     * last assertion checks both.
     */
    private val events = mutableListOf<String>()
    private val listener = object : FullScreenAdActivity.FullScreenAdActivityListener {
        override fun onAdShowed() { events += "showed" }
        override fun onAdHide() { events += "hide" }
        override fun onDestroy() { events += "destroy" }
    }

    /** Starts the ad the way the SDK does and opens the activity it asked for. */
    private fun start(format: AdFormat, ad: View): ActivityController<FullScreenAdActivity> {
        FullScreenAdActivity.startFullAd(app, format, ad, listener)
        // Robolectric does not launch the activity that startFullAd asked for. The intent is taken
        // from the shadow application and the activity is built from it here, then idling the main
        // looper runs whatever setup posted.
        return Robolectric.buildActivity(FullScreenAdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            .also { shadowOf(getMainLooper()).idle() }
    }

    @Test
    fun showsTheAdCountsDownClosesOnTheButtonAndFinishesOnTheStopBroadcast() {
        val ad = View(app)
        var screen = start(AdFormat.Rewarded, ad)
        assertSame(screen.get().findViewById(R.id.layout_ads), ad.parent)
        // A second ad while this one is on screen opens nothing and leaves this one's listener in place.
        FullScreenAdActivity.startFullAd(app, AdFormat.Interstitial, View(app))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.get().findViewById<TextView>(R.id.tv_time).text.startsWith("Reward in "))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15))
        screen.get().findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertEquals(listOf("showed", "hide", "destroy"), events)

        // The first screen has been destroyed by now, so this start opens a new screen.
        screen = start(AdFormat.Interstitial, View(app))
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(FullScreenAdActivity.ACTION_STOP_AD))
        shadowOf(getMainLooper()).idle()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // The broadcast path adds no hide event. The second screen contributes only showed and
        // destroy, unlike the close-button path.
        assertEquals(listOf("showed", "hide", "destroy", "showed", "destroy"), events)
    }
}
