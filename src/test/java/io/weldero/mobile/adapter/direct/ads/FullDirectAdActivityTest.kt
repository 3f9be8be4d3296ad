/*
 * Drives the direct-ad full-screen activity without the SDK. A DirectAdRenderer is built from
 * AdData, given a hide callback that records 'hide', rendered, then launched through
 * FullScreenAdLauncher. The started intent is then set up as a FullDirectAdActivity. The tests
 * check the body text and the countdown label, and that both the close button and a back press
 * finish the screen and call the hide callback once.
 */
package io.weldero.mobile.adapter.direct.ads

import ad.banner.AdFormatType
import ad.banner.AdHideCallback
import ad.banner.DirectAdRenderer
import ad.banner.FullScreenAdLauncher
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullDirectAdActivityTest {
    @Test
    fun rewardedDirectAdCountsDownToTheRewardAndCloseHidesIt() {
        val app = RuntimeEnvironment.getApplication()
        // closeTime is 3000 ms, and the body's %s is filled per format, giving 'Test rewarded'
        // below.
        val data = AdData(title = "t", body = "Test %s", icon = "", logo = "", url = "", closeTime = 3000L, isTestAd = true)
        val renderer = DirectAdRenderer(AdContent("full", "direct", data))
        val events = mutableListOf<String>()
        renderer.hideCallback = AdHideCallback { events += "hide" }
        renderer.render(app, true)

        FullScreenAdLauncher.launch(app, renderer, AdFormatType.Rewarded, "unit")
        val screen = Robolectric.buildActivity(FullDirectAdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals("Test rewarded", screen.get().findViewById<TextView>(R.id.ad_body).text.toString())
        // One second in, the countdown label reads 'Reward in ...'.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.get().findViewById<TextView>(R.id.tv_time).text.startsWith("Reward in "))
        // Three more seconds pass, past the 3000 ms closeTime, before close is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        screen.get().findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        // The hide callback runs on the click itself, before the activity is destroyed.
        assertEquals(listOf("hide"), events)
        screen.pause().stop().destroy()
    }

    @Test
    fun backClosesTheAdAndHidesItAsCloseDoes() {
        val app = RuntimeEnvironment.getApplication()
        val renderer = DirectAdRenderer(AdContent("full", "direct", AdData(title = "t", body = "b", icon = "", logo = "", url = "")))
        val events = mutableListOf<String>()
        renderer.hideCallback = AdHideCallback { events += "hide" }
        renderer.render(app, true)

        FullScreenAdLauncher.launch(app, renderer, AdFormatType.Interstitial, "unit")
        val screen = Robolectric.buildActivity(FullDirectAdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Back goes through the OnBackPressedDispatcher, the path a system back press takes.
        screen.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.get().isFinishing)
        assertEquals(listOf("hide"), events)
        screen.pause().stop().destroy()
    }
}
