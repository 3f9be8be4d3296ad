/*
 * Checks the two actions of PrebidInterstitialAdActivity. Started with NoUI, it stores itself in
 * activityRef and stays open; a later Stop intent delivered to that running instance finishes it.
 */
package io.weldero.mobile.adapter.prebid.utils

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrebidInterstitialAdActivityTest {
    @Test
    fun noUiKeepsTheHostActivityAndStopFinishesIt() {
        val app = RuntimeEnvironment.getApplication()
        // The intents the SDK sends at start ("NoUI") and when the app is left ("Stop").
        fun intent(action: String) = Intent(app, PrebidInterstitialAdActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(action)
        val screen = Robolectric.buildActivity(PrebidInterstitialAdActivity::class.java, intent("NoUI")).setup()
        assertSame(screen.get(), PrebidInterstitialAdActivity.activityRef?.get())
        assertFalse(screen.get().isFinishing)
        // newIntent delivers Stop to the same running instance rather than starting a new one.
        screen.newIntent(intent("Stop"))
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }
}
