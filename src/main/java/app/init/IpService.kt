/*
 * Fetches the IP geo body and hands the country it read to onDone. The companion holds one shared
 * instance.
 */
package app.init

import io.weldero.mobile.core.utils.Utils
import org.json.JSONObject

/**
 * Runs the IP geo lookup and keeps its country code in Utils.GEO.
 */
class IpService {
    suspend fun loadAndSaveIp(onDone: (Any?) -> Unit) {
        val body = IpGeoFetcher.fetch()
        // A failed lookup or a body without a country keeps the code saved before.
        val country = body?.let { runCatching { JSONObject(it).optString("country") }.getOrNull() }
        if (!country.isNullOrEmpty()) {
            Utils.GEO = country
        }
        // onDone gets null for a null or non-JSON body, and "" for a body without a country.
        // Neither of these is saved.
        onDone(country)
    }

    companion object {
        val instance = IpService()
    }
}
