package adloader

import admodel.AdError
import app.init.InitGate
import app.networks.AdNetwork
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.LogUtils

class NetworkInitErrorHandler(
    val ad: WeldeRoAd
) {

    /**
     * A failed network counts as completed so the gate stops waiting on it. If it is one of the
     * Google networks, both init flags are also cleared.
     */
    fun onNetworkError(network: AdNetwork, error: AdError) {
        val done = InitGate.completedSources
        done.add(network)
        InitGate.whenReady(NetworkErrorResultCallback(ad))
        done.add(network)
        val googleNames = InitGate.googleNetworks
        if (googleNames.contains(network)){
            InitGate.initialized = false
            InitGate.initResult = false
        }
        LogUtils.d("[Adapter]", "AdapterController.initialize server error $network")
    }
}
