/*
 * Fetches an ad configuration for one ad unit off the calling thread and reports either a parsed
 * result or an error to the handler given to the constructor. execute hands the work to a pool
 * shared by all instances. runTask either builds a fixed native result for one ad unit when debug
 * logging is on, or downloads the pair's URL with fetchUrl and passes the JSON to parseAdModel.
 * parseAdModel records frequency caps in SkipConfigStore and SkipAdUnitProvider before it builds
 * the config, so those stores change even when it then throws. Any exception in a run ends in
 * handleError instead of escaping the worker thread.
 */
package app.network

import android.util.Base64
import adloader.AdModelResultHandler
import admodel.AdNetLoader
import admodel.AdSourceType
import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SkipAdUnitProvider
import io.weldero.mobile.core.utils.SkipConfigStore
import io.weldero.mobile.core.utils.Utils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds only the handler, so one instance can call execute many times; each run calls the handler
 * from a pool thread, so the handler may be called off the main thread and by several runs at
 * once.
 */
class AdModelTask(private val taskListener: AdModelResultHandler) {

    /**
     * Runs the ad model fetch for one ad unit on a background thread,
     * submitted via [executor].
     */
    fun execute(pair: Pair<String, IAdModel>) {
        // The Future returned by submit is dropped, so this class cannot cancel a fetch, and
        // failures reach the handler only through runTask's own catch blocks.
        executor.submit { runTask(pair, taskListener) }
    }

    /**
     * Members here belong to the companion, so every AdModelTask instance shares the same pool and
     * helpers.
     */
    companion object {
        // Single shared thread pool across all AdModelTask instances.
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        /**
         * pair.first is the request URL and pair.second is the ad model; its adUnit chooses the
         * debug branch and keys the frequency stores. Each run calls handleResult or handleError
         * once; if handleResult throws, the generic catch then calls handleError as well.
         */
        private fun runTask(pair: Pair<String, IAdModel>, handler: AdModelResultHandler) {
            try {
                // In debug mode, serve a hardcoded native test ad for the
                // "test_native_ad_ORTB" ad unit; all other requests go to the network.
                val isNativeTestAdUnit = pair.second.adUnit == "test_native_ad_ORTB"
                        && LogUtils.isDebug()

                // Both conditions must hold. Outside debug, the same ad unit goes through the
                // normal network fetch like any other.
                if (isNativeTestAdUnit) {
                    // This object stands in for the server's config object and is the JSON that
                    // handleResult receives next to the loader config.
                    val responseJson = JSONObject().apply {
                        put("configId", "1234")
                        put("adFormat", "native")
                        put("partnerUnitFormat", "native")
                        put("partnerId", Utils.toNetTypeStringValue(NetType.ORTB))
                        // Decoding uses Base64.DEFAULT; if the text could not be decoded, the
                        // resulting IllegalArgumentException would reach the generic Exception
                        // catch.
                        put(
                            "partnerUnitId", Base64.decode(
                                "ewogICAgImxpbmsiOiB7CiAgICAgICJ1cmwiOiAiaHR0cHM6Ly9zdGFnZS5wdWJzdGFyLmlvLyIKICAgIH0sCiAgICAiYXNzZXRzIjogWwogICAgICB7CiAgICAgICAgImlkIjogMTIzLAogICAgICAgICJyZXF1aXJlZCI6IDEsCiAgICAgICAgInRpdGxlIjogewogICAgICAgICAgInRleHQiOiAiV2F0Y2ggdGhpcyBhd2Vzb21lIHRoaW5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJ2aWRlbyI6IHsKICAgICAgICAgICJ2YXN0dGFnIjogImh0dHBzOi8vcHViYWRzLmcuZG91YmxlY2xpY2submV0L2dhbXBhZC9hZHM/aXU9LzIxNzc1NzQ0OTIzL2V4dGVybmFsL3NpbmdsZV9wcmVyb2xsX3NraXBwYWJsZSZzej02NDB4NDgwJmNpdV9zenM9MzAweDI1MCUyQzcyOHg5MCZnZGZwX3JlcT0xJm91dHB1dD12YXN0JnVudmlld2VkX3Bvc2l0aW9uX3N0YXJ0PTEmZW52PXZwJmltcGw9cyZjb3JyZWxhdG9yPSIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjUsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiaW1nIjogewogICAgICAgICJ0eXBlIiA6IDEsCiAgICAgICAgICAidXJsIjogImh0dHBzOi8vaS5pYmIuY28vU1Y3ZE41Mi9sb2dvLXB1YnN0YXIuanBnIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJpbWciOiB7CiAgICAgICAgICAidHlwZSIgOiAzLCAgICAgICAgICAgIAogICAgICAgICAgInVybCI6ICJodHRwczovL3B1YmZ1dHVyZS5jb20vc3RhdGljL21lZGlhL2Jhbm5lcjEuMGFmNzg2MDAucG5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNiwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMSwgICAgICAgICAgICAKICAgICAgICAgICJ2YWx1ZSI6ICJNeSBCcmFuZCIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjcsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiZGF0YSI6IHsKICAgICAgICAgICJ0eXBlIiA6IDIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiV2F0Y2ggYWxsIGFib3V0IHRoaXMgYXdlc29tZSBzdG9yeSBvZiBzb21lb25lIHVzaW5nIG15IHByb2R1Y3QuIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMTIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiT1BFTiIKICAgICAgICB9CiAgICAgIH0KICAgIF0KICB9"
                                , Base64.DEFAULT).decodeToString()
                        )
                        put(
                            "adCode", Base64.decode(
                                "ewogICAgImxpbmsiOiB7CiAgICAgICJ1cmwiOiAiaHR0cHM6Ly9zdGFnZS5wdWJzdGFyLmlvLyIKICAgIH0sCiAgICAiYXNzZXRzIjogWwogICAgICB7CiAgICAgICAgImlkIjogMTIzLAogICAgICAgICJyZXF1aXJlZCI6IDEsCiAgICAgICAgInRpdGxlIjogewogICAgICAgICAgInRleHQiOiAiV2F0Y2ggdGhpcyBhd2Vzb21lIHRoaW5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJ2aWRlbyI6IHsKICAgICAgICAgICJ2YXN0dGFnIjogImh0dHBzOi8vcHViYWRzLmcuZG91YmxlY2xpY2submV0L2dhbXBhZC9hZHM/aXU9LzIxNzc1NzQ0OTIzL2V4dGVybmFsL3NpbmdsZV9wcmVyb2xsX3NraXBwYWJsZSZzej02NDB4NDgwJmNpdV9zenM9MzAweDI1MCUyQzcyOHg5MCZnZGZwX3JlcT0xJm91dHB1dD12YXN0JnVudmlld2VkX3Bvc2l0aW9uX3N0YXJ0PTEmZW52PXZwJmltcGw9cyZjb3JyZWxhdG9yPSIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjUsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiaW1nIjogewogICAgICAgICJ0eXBlIiA6IDEsCiAgICAgICAgICAidXJsIjogImh0dHBzOi8vaS5pYmIuY28vU1Y3ZE41Mi9sb2dvLXB1YnN0YXIuanBnIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJpbWciOiB7CiAgICAgICAgICAidHlwZSIgOiAzLCAgICAgICAgICAgIAogICAgICAgICAgInVybCI6ICJodHRwczovL3B1YmZ1dHVyZS5jb20vc3RhdGljL21lZGlhL2Jhbm5lcjEuMGFmNzg2MDAucG5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNiwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMSwgICAgICAgICAgICAKICAgICAgICAgICJ2YWx1ZSI6ICJNeSBCcmFuZCIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjcsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiZGF0YSI6IHsKICAgICAgICAgICJ0eXBlIiA6IDIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiV2F0Y2ggYWxsIGFib3V0IHRoaXMgYXdlc29tZSBzdG9yeSBvZiBzb21lb25lIHVzaW5nIG15IHByb2R1Y3QuIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMTIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiT1BFTiIKICAgICAgICB9CiAgICAgIH0KICAgIF0KICB9"
                                , Base64.DEFAULT).decodeToString()
                        )
                    }

                    // adText and adTextExtra are decoded separately and become the id and adCode
                    // fields of the loader below.
                    val adText = Base64.decode(
                        "ewogICAgImxpbmsiOiB7CiAgICAgICJ1cmwiOiAiaHR0cHM6Ly9zdGFnZS5wdWJzdGFyLmlvLyIKICAgIH0sCiAgICAiYXNzZXRzIjogWwogICAgICB7CiAgICAgICAgImlkIjogMTIzLAogICAgICAgICJyZXF1aXJlZCI6IDEsCiAgICAgICAgInRpdGxlIjogewogICAgICAgICAgInRleHQiOiAiV2F0Y2ggdGhpcyBhd2Vzb21lIHRoaW5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJ2aWRlbyI6IHsKICAgICAgICAgICJ2YXN0dGFnIjogImh0dHBzOi8vcHViYWRzLmcuZG91YmxlY2xpY2submV0L2dhbXBhZC9hZHM/aXU9LzIxNzc1NzQ0OTIzL2V4dGVybmFsL3NpbmdsZV9wcmVyb2xsX3NraXBwYWJsZSZzej02NDB4NDgwJmNpdV9zenM9MzAweDI1MCUyQzcyOHg5MCZnZGZwX3JlcT0xJm91dHB1dD12YXN0JnVudmlld2VkX3Bvc2l0aW9uX3N0YXJ0PTEmZW52PXZwJmltcGw9cyZjb3JyZWxhdG9yPSIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjUsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiaW1nIjogewogICAgICAgICJ0eXBlIiA6IDEsCiAgICAgICAgICAidXJsIjogImh0dHBzOi8vaS5pYmIuY28vU1Y3ZE41Mi9sb2dvLXB1YnN0YXIuanBnIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJpbWciOiB7CiAgICAgICAgICAidHlwZSIgOiAzLCAgICAgICAgICAgIAogICAgICAgICAgInVybCI6ICJodHRwczovL3B1YmZ1dHVyZS5jb20vc3RhdGljL21lZGlhL2Jhbm5lcjEuMGFmNzg2MDAucG5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNiwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMSwgICAgICAgICAgICAKICAgICAgICAgICJ2YWx1ZSI6ICJNeSBCcmFuZCIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjcsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiZGF0YSI6IHsKICAgICAgICAgICJ0eXBlIiA6IDIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiV2F0Y2ggYWxsIGFib3V0IHRoaXMgYXdlc29tZSBzdG9yeSBvZiBzb21lb25lIHVzaW5nIG15IHByb2R1Y3QuIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMTIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiT1BFTiIKICAgICAgICB9CiAgICAgIH0KICAgIF0KICB9"
                        , Base64.DEFAULT).decodeToString()
                    val adModel = pair.second
                    val adTextExtra = Base64.decode(
                        "ewogICAgImxpbmsiOiB7CiAgICAgICJ1cmwiOiAiaHR0cHM6Ly9zdGFnZS5wdWJzdGFyLmlvLyIKICAgIH0sCiAgICAiYXNzZXRzIjogWwogICAgICB7CiAgICAgICAgImlkIjogMTIzLAogICAgICAgICJyZXF1aXJlZCI6IDEsCiAgICAgICAgInRpdGxlIjogewogICAgICAgICAgInRleHQiOiAiV2F0Y2ggdGhpcyBhd2Vzb21lIHRoaW5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJ2aWRlbyI6IHsKICAgICAgICAgICJ2YXN0dGFnIjogImh0dHBzOi8vcHViYWRzLmcuZG91YmxlY2xpY2submV0L2dhbXBhZC9hZHM/aXU9LzIxNzc1NzQ0OTIzL2V4dGVybmFsL3NpbmdsZV9wcmVyb2xsX3NraXBwYWJsZSZzej02NDB4NDgwJmNpdV9zenM9MzAweDI1MCUyQzcyOHg5MCZnZGZwX3JlcT0xJm91dHB1dD12YXN0JnVudmlld2VkX3Bvc2l0aW9uX3N0YXJ0PTEmZW52PXZwJmltcGw9cyZjb3JyZWxhdG9yPSIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjUsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiaW1nIjogewogICAgICAgICJ0eXBlIiA6IDEsCiAgICAgICAgICAidXJsIjogImh0dHBzOi8vaS5pYmIuY28vU1Y3ZE41Mi9sb2dvLXB1YnN0YXIuanBnIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJpbWciOiB7CiAgICAgICAgICAidHlwZSIgOiAzLCAgICAgICAgICAgIAogICAgICAgICAgInVybCI6ICJodHRwczovL3B1YmZ1dHVyZS5jb20vc3RhdGljL21lZGlhL2Jhbm5lcjEuMGFmNzg2MDAucG5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNiwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMSwgICAgICAgICAgICAKICAgICAgICAgICJ2YWx1ZSI6ICJNeSBCcmFuZCIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjcsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiZGF0YSI6IHsKICAgICAgICAgICJ0eXBlIiA6IDIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiV2F0Y2ggYWxsIGFib3V0IHRoaXMgYXdlc29tZSBzdG9yeSBvZiBzb21lb25lIHVzaW5nIG15IHByb2R1Y3QuIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMTIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiT1BFTiIKICAgICAgICB9CiAgICAgIH0KICAgIF0KICB9"
                        , Base64.DEFAULT
                    ).decodeToString()

                    // Built directly instead of through Utils.parseAdNetConfig, so this branch
                    // never reads or updates SkipConfigStore or SkipAdUnitProvider.
                    val config = AdNetLoader(
                        netTypeAd = NetType.ORTB,
                        adFormat = AdFormat.Native,
                        partnerUnitFormat = AdFormat.Native,
                        id = adText,
                        adCode = adTextExtra,
                        appKeyId = "",
                        timeDelay = -1,
                        timeoutMs = -1,
                        maxShowTime = -1,
                        intervalMs = -1,
                        configId = "1234",
                        isEnabled = false,
                        iAdModel = adModel,
                        adContent = null,
                        partnerUnitType = AdSourceType.Direct,
                        vastContent = null,
                        prebidConfig = null,
                        ortbImpType = null,
                        requestJson = null,
                        earningValueScale = 1.0
                    )

                    handler.handleResult(AdModelFetchResult(config, responseJson))
                    // Returning here skips the URL request, its logging and the blank-body check.
                    return
                }

                LogUtils.d("Request url : ${pair.first}")
                // Blocks this pool thread until the response is read. A non-2xx status comes back
                // as an IOException from fetchUrl and is handled by the IOException branch.
                val result = fetchUrl(pair.first)
                LogUtils.d("Result Get Config :$result")

                // An empty or whitespace-only body is treated like a response without data and
                // raises AdLoadException(false, true).
                if (result.isNotBlank()) {
                    // The JSONException is turned into AdLoadException(false, true) so that a
                    // malformed body reaches the same handler path as an empty one.
                    val json = try {
                        JSONObject(result)
                    } catch (e: JSONException) {
                        LogUtils.d("GetAdModelTask invalid JSON: ${e.message}")
                        throw AdLoadException(false, true)
                    }
                    // parseAdModel may throw AdLoadException itself; it is caught below like the
                    // ones thrown in this method.
                    val fetchResult = parseAdModel(json, pair.second)
                    handler.handleResult(fetchResult)
                } else {
                    throw AdLoadException(false, true)
                }

            } catch (ex: AdLoadException) {
                // The log prints the exception's first constructor flag (retryable) as
                // isChangeConfig and the second (silent) as isNoContent.
                LogUtils.d("GetAdModelTask NoAdException: isChangeConfig=${ex.retryable} isNoContent=${ex.silent} — ${ex.message}")
                handler.handleError(ex)
            } catch (ioEx: IOException) {
                LogUtils.d("GetAdModelTask network IOException: ${ioEx.message}")
                handler.handleError(ioEx)
            } catch (ex: Exception) {
                LogUtils.d("Exception : $ex")
                handler.handleError(ex)
            }
        }


        /**
         * Sends a request on a fresh connection and returns the body with line breaks removed,
         * because lines are appended without separators. For example, "{\n\"a\":1\n}" becomes
         * {"a":1}. The connect and read timeouts apply separately, so a slow server can hold the
         * thread well past 20 seconds in total.
         */
        private fun fetchUrl(url: String): String {
            val timeoutMillis = 20_000
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            return try {
                connection.connect()
                val code = connection.responseCode
                // For an error status the body comes from errorStream. If that is null, the code
                // falls back to inputStream, which for HttpURLConnection usually throws
                // IOException on 4xx and 5xx codes.
                val stream = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: connection.inputStream
                }
                // No charset is given, so the platform default decodes the bytes; on Android that
                // is UTF-8.
                val reader = BufferedReader(InputStreamReader(stream))
                val sb = StringBuilder()
                var line: String? = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
                reader.close()
                val body = sb.toString()
                // The body is read before this check so the error message can carry up to its
                // first 256 characters, for example "HTTP 503: Service Unavailable".
                if (code !in 200..299) {
                    throw IOException("HTTP $code: ${body.take(256)}")
                }
                body
            } finally {
                // Runs whether the read succeeded or threw, so the connection is released on every
                // path.
                connection.disconnect()
            }
        }

        /**
         * Expects a body shaped like
         * {"data":{"config":{...},"frequency":[...],"adUnitConfig":{...}}}. A missing data or
         * config object throws AdLoadException(false, true) before any store is touched.
         */
        private fun parseAdModel(json: JSONObject, adModel: IAdModel): AdModelFetchResult {
            val data = json.optJSONObject("data")
                ?: throw AdLoadException(false, true)

            val responseJson = data.optJSONObject("config")
                ?: throw AdLoadException(false, true)

            // A missing frequency array becomes an empty list, which is still passed to
            // retainFrequencies for this ad unit.
            val frequencies = data.optJSONArray("frequency") ?: JSONArray()
            val frequencyList = ArrayList<FrequencyConfig>()
            for (j in 0 until frequencies.length()) {
                // Entries that are not JSON objects are skipped, so a mixed array keeps only its
                // object entries.
                val f = frequencies.optJSONObject(j) ?: continue
                // A missing configId becomes "" and a missing cap becomes 0. The time is given in
                // seconds and turned into milliseconds: 3600 becomes 3_600_000, while 0 or a
                // negative value becomes 0.
                frequencyList.add(FrequencyConfig(
                    f.optString("configId", ""),
                    f.optLong("maxImpressionsPerUser", 0),
                    f.optLong("maxImpressionTime", 0).let { if (it > 0) it * 1000 else 0L }
                ))
            }
            // hasAdConfig is whatever retainFrequencies returns for this ad unit. It then decides
            // both the flags of the configId exception and the last argument to parseAdNetConfig.
            val hasAdConfig = SkipConfigStore.retainFrequencies(adModel.adUnit, frequencyList)

            // Per ad unit impression cap; the time limit arrives in seconds
            data.optJSONObject("adUnitConfig")?.let { freqJson ->
                val maxImpressionsPerUser = freqJson.optLong("maxImpressionsPerUser", 0)
                // Converted the same way as above: 30 seconds becomes 30_000 ms and a negative
                // value becomes 0. maxImpressionsPerUser is passed on unchanged, even if it is
                // negative.
                val maxImpressionTimeMillis = freqJson.optLong("maxImpressionTime", 0)
                    .let { sec -> if (sec > 0) sec * 1000 else 0L }
                // Called only when adUnitConfig is present; without it, the provider's entry for
                // this ad unit is left as it was.
                SkipAdUnitProvider.addSkipAdUnit(
                    adModel.adUnit,
                    maxImpressionsPerUser,
                    maxImpressionTimeMillis
                )
            }

            // Checked after both stores are updated, so a config without configId still changes
            // the caps. The flags depend on hasAdConfig: true gives (true, false) and false gives
            // (false, true).
            if (!responseJson.has("configId")) {
                throw AdLoadException(hasAdConfig, !hasAdConfig)
            }

            // hasAdConfig from the frequency step goes into parsing, so the stored caps and the
            // parsed config agree for this response.
            val config = Utils.parseAdNetConfig(responseJson, adModel, hasAdConfig)
            // Parsing the serialized text again gives the handler its own deep copy, separate from
            // the object that parseAdNetConfig read.
            return AdModelFetchResult(config,
                JSONObject(responseJson.toString()))
        }
    }
}
