package io.weldero.mobile

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.google.android.ump.UserMessagingPlatform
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
import java.util.Collections

/**
 * Test support shared by the SDK's tests. The SDK is a process singleton, so each Robolectric sandbox gets one backend
 * stand-in and one consented, initialised SDK; tests use their own placement ids on it.
 */
object TestSdk {
    const val KEY = "test-app"

    val backend: BackendStandIn by lazy {
        BackendStandIn.start().app(KEY, JSONObject("""{"partners":[],"adUnits":[]}""")).country("US")
    }

    private var initialized = false

    /** Gives the app its io.weldero.key meta-data, as a host app's manifest does. */
    fun giveKey(key: String = KEY) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("io.weldero.key", key) }
    }

    /** A started activity, with the SDK consented and initialised against the backend stand-in (once per sandbox). */
    fun activity(): Activity {
        System.setProperty(BackendStandIn.PROPERTY, backend.url(""))
        giveKey()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!initialized) {
            val events = Events()
            UserMessagingPlatform.getConsentInformation(activity).reset()
            WeldeRoAdManager.gatherConsent(activity) { events.add("consent") }
            waitFor(events, "consent")
            WeldeRoAd.instance.setInitAdListener(events).init(activity)
            waitFor(events, "init")
            check("init done" in events) { "init failed: $events" }
            initialized = true
        }
        return activity
    }

    /** A config of a placement's waterfall, as the backend serves it. */
    fun config(configId: String, partnerId: String, adFormat: String, adCode: String, extra: String = ""): JSONObject =
        JSONObject("""{"configId":"$configId","partnerId":"$partnerId","adFormat":"$adFormat",""" +
            """"partnerUnitFormat":"$adFormat","partnerUnitId":"p-$configId","adCode":"$adCode"$extra}""")

    /** Runs the main looper (and lets the SDK's background threads work) until [events] holds one starting with [prefix]. */
    fun waitFor(events: Events, prefix: String, timeoutMs: Long = 15000) =
        waitUntil(timeoutMs, { "no '$prefix' in $events" }) { events.any { it.startsWith(prefix) } }

    fun waitUntil(timeoutMs: Long = 15000, message: () -> String = { "timed out" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError(message())
    }

    /** Records every SDK callback it gets, in order, as short strings ("loaded", "error NO_AD", "hide reward:5"...). */
    class Events : AdLoaderListener, AdShowedListener, InitAdListener,
        MutableList<String> by Collections.synchronizedList(mutableListOf()) {
        override fun onLoaded() { add("loaded") }
        override fun onAdShowed() { add("showed") }
        override fun onAdHide(model: RewardModel?) { add(if (model == null) "hide" else "hide ${model.type}:${model.amount}") }
        override fun onError(code: ErrorCode) { add("error ${code.name}") }
        override fun onDone() { add("init done") }
    }
}
