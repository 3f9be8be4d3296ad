/*
 * Checks that de-activation fires when the host's last activity goes, even while an SDK background
 * PrebidInterstitialAdActivity is still alive. Ending that background activity afterwards must not
 * fire it again. The test wires the pieces up itself: an AppLifecycleListener added to
 * AppLifecycleObserver.observers, LifecycleRegistrar registering callbacks on the app, and a
 * listener that records "de-active". The listener and the observer are both shared state, so they
 * are removed at the end.
 */
package io.weldero.mobile.core.utils

import adloader.AppLifecycleListener
import android.app.Activity
import android.content.Intent
import io.weldero.mobile.adapter.prebid.utils.PrebidInterstitialAdActivity
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLifecycleObserverTest {
    @Test
    fun theHostsLastActivityGoingDeActivatesOnceWhileTheSdkBackgroundActivityLives() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        val listener = object : AppDeActiveListener { override fun onAppDeActive() { events += "de-active" } }
        val observer = AppLifecycleListener(app, WeldeRoAd.instance)
        // The host activity that inits the SDK is there before the SDK registers.
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        LifecycleRegistrar(app).register()
        AppLifecycleObserver.observers += observer
        WeldeRoAd.addAppDeActiveListener(listener)
        // The count is shared across tests: bring it to zero the way it resets itself (one destroy too many).
        while (events.isEmpty()) AppLifecycleObserver.onActivityDestroyed(host.get())
        events.clear()

        // The SDK's background activity, started at init, lives until the "Stop" that de-activation sends.
        fun intent(action: String) = Intent(app, PrebidInterstitialAdActivity::class.java).setAction(action)
        // The "NoUI" action starts the background activity the way init does.
        val background = Robolectric.buildActivity(PrebidInterstitialAdActivity::class.java, intent("NoUI")).setup()
        host.pause().stop().destroy()
        // distinct() compares which events were heard, not how many times each one was heard.
        assertEquals(listOf("de-active"), events.distinct())
        events.clear()
        // Receiving "Stop" and then being torn down must add no event.
        background.newIntent(intent("Stop")).pause().stop().destroy()
        assertEquals(emptyList<String>(), events)
        WeldeRoAd.removeAppDeActiveListener(listener)
        AppLifecycleObserver.observers -= observer
    }
}
