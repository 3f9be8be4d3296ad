/*
 * Fetches an init configuration over HTTP, parses it into an InitObject and reports the outcome to
 * a GetInitAdTask listener. When that fails, it falls back to the last successfully parsed
 * response stored in preferences. requestInit hands the work to a shared cached thread pool, where
 * fetchAndApply calls download, then parseInitConfig, then saves the raw body and calls
 * onInitSuccess. Any failure on that path switches to the cached body, and onInitError is called
 * only when no cache exists or the cache also fails to parse. Parsing adds ad units to the global
 * PendingAdList, so both the network path and the cache path fill it.
 */
package app.network

import admodel.AdUnit
import admodel.InitObject
import adloader.GetInitAdTask
import app.json.getStringOrNull
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.utils.Constants
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PendingAdList
import io.weldero.mobile.core.utils.PrefsHelper
import io.weldero.mobile.core.utils.Utils
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class InitConfigLoader(val listener: GetInitAdTask) {

    companion object {
        /**
         * Shared by every loader, and as a cached pool it can run several requests at once.
         */
        val executor = Executors.newCachedThreadPool()

        fun fetchAndApply(
            url: String,
            loader: InitConfigLoader) {

            try {
                LogUtils.d("Request url Init: $url")
                val result = download(url)
                LogUtils.d("Result :$result")
                val data = JSONObject(result)
                val initObject = parseInitConfig(data)
                // Lưu cache để dùng khi mạng lỗi 
                // Saved only once it parses, so a bad body never replaces a good cached one.
                PrefsHelper.saveString(Constants.TAG_INIT_CACHE, result)
                LogUtils.d(
                    "[InitCache]",
                    "GetInitAdTask server init success, cache updated"
                )
                // Listener callbacks run on the pool thread. An exception thrown inside
                // onInitSuccess is also caught below, which sends control down the cache path.
                loader.listener.onInitSuccess(initObject)
            } catch (e: Exception) {
                LogUtils.d("[InitCache]", "Server init failed, try cache: ${e.message}")
                try {
                    // Dùng cache để không bị dừng luồng khi API lỗi 
                    val cached = PrefsHelper.sharedPreferences.getString(Constants.TAG_INIT_CACHE, null)
                    if (!cached.isNullOrEmpty()) {
                        val data = JSONObject(cached)
                        val initObject = parseInitConfig(data)
                        LogUtils.d(
                            "[InitCache]",
                            "GetInitAdTask using cached init config after network failure"
                        )
                        loader.listener.onInitSuccess(initObject)
                    } else {
                        loader.listener.onInitError()
                    }
                } catch (ex: Exception) {
                    LogUtils.d("[InitCache]", "Failed to use cached init: ${ex.message}")
                    // Reached when the cached body is not valid JSON or lacks the fields that
                    // parseInitConfig requires.
                    loader.listener.onInitError()
                }
            }
        }

        fun download(urlStr: String): String {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            try {
                // For error status codes, HttpURLConnection throws when the body stream is opened,
                // so fetchAndApply falls back to the cache.
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                val sb = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) sb.append(line)
                return sb.toString()
            } finally {
                conn.disconnect()
            }
        }


        fun parseInitConfig(obj: JSONObject): InitObject {

            var uaid = ""
            var paid = ""
            var appodealid = ""
            var oaid = ""
            var vungleid = ""
            var mintegralid = ""
            var max = ""
            var inmobi = ""
            var yandex = ""

            // getJSONObject and getJSONArray throw when data, partners or adUnits is missing, and
            // that fails the whole parse.
            val data = obj.getJSONObject("data")

            val publisherId: String? = data.getStringOrNull("publisherId")
            var prebidAccountId: String? = data.getStringOrNull("prebidAccountId")
            var prebidServerUrl: String? = data.getStringOrNull("prebidServerUrl")
            var ortbServerUrl: String? = data.getStringOrNull("ortbServerUrl")
            var ortbGatewayServerUrl: String? = data.getStringOrNull("ortbGatewayServerUrl")


            val partners = data.getJSONArray("partners")
            for (i in 0 until partners.length()) {
                val partnerId = partners.getJSONObject(i).getString("partnerId")
                val appKeyId = partners.getJSONObject(i).getString("appKeyId")
                // Each partner fills one slot chosen by its NetType. A later entry of the same
                // type overwrites an earlier one, unknown types are skipped, and slots that are
                // never filled stay empty strings.
                val netType = Utils.convertToNetType(partnerId)
                when (netType) {
                    NetType.Pangle -> paid = appKeyId
                    NetType.Unity -> uaid = appKeyId
                    NetType.Appodeal -> appodealid = appKeyId
                    NetType.Outbrain -> oaid = appKeyId
                    NetType.Vungle -> vungleid = appKeyId
                    NetType.Mintegral -> mintegralid = appKeyId
                    NetType.MAX -> max = appKeyId
                    NetType.InMobi -> inmobi = appKeyId
                    NetType.Yandex -> yandex = appKeyId
                    else -> {
                    }

                }
            }

            val adUnitsJson = data.getJSONArray("adUnits")
            for (i in 0 until adUnitsJson.length()) {
                val id = adUnitsJson.getJSONObject(i).getStringOrNull("adUnitId")
                val f = adUnitsJson.getJSONObject(i).getStringOrNull("adFormat")
                // Entries missing either the id or the format are skipped. The contains check
                // keeps a unit already in the shared list from being added again across repeated
                // inits.
                if (id != null && f != null) {
                    val adUnit = AdUnit(id, Utils.convertToAdFormat(f))
                    if (!PendingAdList.adUnits.contains(adUnit)) {
                        PendingAdList.adUnits.add(adUnit)
                    }
                }
            }
            // The four server URL fields become empty strings when absent, while publisherId stays
            // nullable.
            return InitObject(
                uaid,
                paid,
                appodealid,
                oaid,
                vungleid,
                mintegralid,
                max,
                inmobi,
                yandex,
                publisherId,
                prebidServerUrl.orEmpty(),
                prebidAccountId.orEmpty(),
                ortbServerUrl.orEmpty(),
                ortbGatewayServerUrl.orEmpty()
            )
        }

    }

     fun requestInit(url: String) {
        // Returns at once, and the result arrives later through the listener.
        executor.submit { fetchAndApply(url, this) }

    }
}
