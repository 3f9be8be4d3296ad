/*
 * Follows the path from an ad's showLogForAdmin call to TestModeActivity. The test backend's
 * device list is switched on with device(true, false). Utils.loadListDevice then reads that list,
 * and the ad starts the test-mode screen, whose last log line must carry the ad's partner id. A
 * local ACTION_CLOSE_TEST_MODE broadcast must then finish the screen.
 */
package io.weldero.mobile.testmode

import ad.banner.DirectInterstitialAd
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.weldero.mobile.TestSdk
import io.weldero.mobile.backend.BackendStandIn
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PrefsHelper
import io.weldero.mobile.core.utils.Utils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestModeActivityTest {
    @Test
    fun adminDeviceOpensTheTestModeLogAndTheCloseBroadcastClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        val backend = TestSdk.backend.device(true, false)
        // Set before loadListDevice, so that call goes to the test backend's URL.
        System.setProperty(BackendStandIn.PROPERTY, backend.url(""))
        try {
            runBlocking { Utils.loadListDevice(app, "pub-1") }
            PrefsHelper.sharedPreferences = app.getSharedPreferences("pub_star_prefs", Context.MODE_PRIVATE)
            // An ad opens the screen after its full-screen show; only an admin device gets it.
            DirectInterstitialAd("partner-1", "unit-1", "", -1, -1, -1, null).showLogForAdmin(app)
            val screen = Robolectric.buildActivity(TestModeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val root = screen.get().binding.root
            // The newest log entry is the root's last child, so that TextView is searched for the
            // partner id in its JSON form.
            assertTrue((root.getChildAt(root.childCount - 1) as TextView).text.contains("\"PartnerID\": \"partner-1\""))

            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("ACTION_CLOSE_TEST_MODE"))
            shadowOf(getMainLooper()).idle()
            assertTrue(screen.get().isFinishing)
            screen.pause().stop().destroy()
        } finally {
            // Runs even when an assertion fails, so later tests in the same JVM do not see an
            // admin device or admin mode left on.
            backend.device(false, false)
            LogUtils.isAdminMode = false
        }
    }
}
