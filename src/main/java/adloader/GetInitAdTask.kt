/*
 * Handles the outcome of the init config request. On success it stores the ORTB gateway URL, sets
 * the init result to true and registers a success callback on InitGate. It then loads the device
 * list on the background scope, builds the adapter config from the server object, and initializes
 * all known networks. On error it sets the init result to false and marks the prebid networks as
 * completed before registering the error callback. Both paths log time elapsed since the request
 * started and since the flow started.
 */
package adloader

import admodel.InitObject
import adapter.AdapterController
import android.content.Context
import android.os.SystemClock
import app.init.InitGate
import app.networks.AdNetwork
import app.networks.NetworkLists
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.LogUtils
import kotlinx.coroutines.launch

class GetInitAdTask(
    private val startTime: Long,
    private val flowStartTime: Long,
    private val ad: WeldeRoAd,
    private val context: Context
) {

    fun onInitSuccess(initObject: InitObject) {
        // elapsedRealtime is monotonic, so both differences are safe durations. For example, with
        // flowStartTime 400, startTime 1000 and a current time of 1600, it logs 600 ms for the
        // request and 1200 ms since the flow began.
        val onGetInitSuccessTime = SystemClock.elapsedRealtime()
        LogUtils.d("[Perf]", "GetInitAdTask.onSuccess after ${onGetInitSuccessTime - startTime} ms (from start: ${onGetInitSuccessTime - flowStartTime} ms)")

        ad.ortbUrl = initObject.ortbGatewayServerUrl

        InitGate.initResult = true
        InitGate.whenReady(InitSuccessResultCallback(ad))
        ad.scopeBackground.launch {
            LoadDeviceListTask(context, initObject).run()
        }
        val config = WelderoAdapterConfig(
            ad.debugEnabled,
            context,
            initObject.max,
            initObject.prebidAccountId,
            initObject.prebidServerUrl,
            initObject.paid,
            initObject.inmobi,
            initObject.vungleid,
            initObject.mintegralid,
            initObject.uaid,
            initObject.appodealid
        )
        // The completion lambda captures flowStartTime and passes it, with the final network list,
        // to the companion logger.
        val onComplete: (List<AdNetwork>) -> Unit = { value ->
            onServerConfigCompleted(
                flowStartTime,
                value
            )
        }
        AdapterController.initializeWithServerConfig(
            NetworkLists.allNetworks,
            config,
            onComplete,
            null
        )
    }

    fun onInitError() {
        val onGetInitErrorTime = SystemClock.elapsedRealtime()
        LogUtils.d("[Perf]", "GetInitAdTask.onError after ${onGetInitErrorTime - startTime} ms (from start: ${onGetInitErrorTime - flowStartTime} ms)")

        // On failure, prebid networks are marked completed so the gate does not wait on them, and
        // the init result becomes false.
        val prebidNames = InitGate.prebidNetworks
        InitGate.initResult = false
        val done = InitGate.completedSources
        done.addAll(prebidNames)
        InitGate.whenReady(InitErrorResultCallback(ad))
    }

    companion object {
        fun onServerConfigCompleted(flowStartTime: Long, finalList: List<AdNetwork>) {
            val completedTime = SystemClock.elapsedRealtime()
            LogUtils.d("[Perf]", "AdapterController.initializeWithServerConfig onCompleted in ${completedTime - flowStartTime} ms (total init flow)")
            LogUtils.d("[Adapter]", "AdapterController.initialize server onCompleted")
        }

    }
}
