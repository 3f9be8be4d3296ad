/*
 * Waits for the IP lookup to finish, logs how long it took, then marks geo as loaded in InitGate.
 * It then hands InitGate an InitResultCallback to run once init is ready.
 */
package adloader

import app.init.IpService
import app.init.InitGate
import android.os.SystemClock
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.LogUtils

class GeoLookupTask(
    private val startTime: Long,
    private val ad: WeldeRoAd
) {

    suspend fun run() {
        val rBefore = SystemClock.elapsedRealtime()
        // The geo flag and readiness check run only once loadAndSaveIp calls back. The first
        // logged span covers just this wait; the second counts from startTime.
        IpService.instance.loadAndSaveIp { _ ->
            val rAfter = SystemClock.elapsedRealtime()
            LogUtils.d("[Perf]", "IpService.loadAndSaveIp finished in ${rAfter - rBefore} ms (from start: ${rAfter - startTime} ms)")

            // The flag is set before whenReady is asked, so the gate already sees geo as loaded
            // when it checks.
            InitGate.geoLoaded = true
            InitGate.whenReady(InitResultCallback(ad))
        }
    }

}
