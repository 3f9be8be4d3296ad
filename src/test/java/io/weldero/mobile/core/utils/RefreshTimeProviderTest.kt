/*
 * Checks that RefreshTimeProvider keeps one pending refresh per index for an on-screen view. A
 * refresh added for a view outside the window must not displace the shown view's entry. After two
 * seconds, only the last runnable added for the shown view has run.
 */
package io.weldero.mobile.core.utils

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RefreshTimeProviderTest {
    @Test
    fun aRefreshForAViewNotShownLeavesTheShownViewsRefreshReplaceable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = View(activity).also { activity.setContentView(it) }
        shadowOf(getMainLooper()).idle()
        val runs = mutableListOf<String>()
        RefreshTimeProvider.add(shown, RefreshTimeProvider.RefreshTime(0, Runnable { runs += "first" }), 1000)
        // This view is never put into the activity's window, so the test expects its runnable
        // never to run.
        RefreshTimeProvider.add(View(activity), RefreshTimeProvider.RefreshTime(0, Runnable { runs += "not shown" }), 1000)
        // A later refresh at the same index cancels the pending one.
        RefreshTimeProvider.add(shown, RefreshTimeProvider.RefreshTime(0, Runnable { runs += "second" }), 1000)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("second"), runs)
    }
}
