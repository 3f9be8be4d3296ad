package app.init

import app.networks.AdNetwork

object InitGate {
    var done = false
    var initResult: Boolean? = null
    val completedSources = ArrayList<AdNetwork>()
    var geoLoaded = false
    var initialized = false
    val prebidNetworks = listOf(AdNetwork.Prebid, AdNetwork.AppLovin)
    val googleNetworks = listOf(AdNetwork.Google, AdNetwork.Direct)

    // Completes once, after the init result is known and the Google and Direct sources have reported.
    // Callers run on several threads, so the check and the one-time completion are synchronized.
    @Synchronized
    fun whenReady(onCompleted: (success: Boolean) -> Unit) {
        // Waits until the init result is set; done stops onCompleted from firing twice.
        if (initResult ==  null || done) {
            return
        }
        if (!completedSources.containsAll(googleNetworks)) {
            return
        }

        if (!initResult!!) {
            initialized = false
            done = true
            onCompleted(false)
            return
        }

        // If the result is true but geoLoaded is false, nothing fires and done stays false, so a
        // later call can still complete.
        if (geoLoaded) {
            initialized = true
            done = true
            onCompleted(true)
        }
    }
}
