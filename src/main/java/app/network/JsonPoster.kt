/*
 * Posts a device id and publisher id as a JSON body and turns the reply into a TestDevice.
 * postJsonSuspend runs the blocking postJson on the IO dispatcher. It reads data.isAmDevice and
 * data.isPubDevice from the reply, and any exception becomes a failed Result instead of being
 * thrown.
 */
package app.network

import app.testmode.TestDevice
import io.weldero.mobile.core.utils.LogUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class JsonPoster {
    /**
     * Blocks its thread for the whole exchange, which is why postJsonSuspend calls it from the IO
     * dispatcher.
     */
    private fun postJson(
        urlString: String,
        deviceId: String?,
        publisherId: String?
    ): String {
        val url = URL(urlString)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
        }

        try {
            conn.outputStream.use { os ->
                val payload = JSONObject().apply {
                    // Null ids are sent as empty strings, so both keys are always present in the
                    // body.
                    put("deviceId", deviceId ?: "")
                    put("publisherId", publisherId ?: "")
                }.toString()

                OutputStreamWriter(os, "UTF-8").use { w ->
                    w.write(payload)
                    w.flush()
                }
            }

            // A non-2xx reply is read from errorStream, so its body is still returned; the status
            // code is dropped, and only the parsing below decides success.
            val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val response = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8 * 1024).use { it.readText() }
            return response
        } finally {
            conn.disconnect()
        }
    }

    suspend fun postJsonSuspend(
        urlString: String,
        deviceId: String?,
        publisherId: String?
    ): Result<TestDevice> = withContext(Dispatchers.IO) {
        try {
            LogUtils.d("Request get device test list: $urlString")
            LogUtils.d("deviceId: $deviceId")
            LogUtils.d("publisherId: $publisherId")
            val response = postJson(urlString, deviceId, publisherId)
            LogUtils.d("Result :$response")
            val json = JSONObject(response)
            // A missing data object or boolean key, or a non-JSON error body, throws here, and the
            // catch below returns it as a failure.
            val data = json.getJSONObject("data")
            val isAm = data.getBoolean("isAmDevice")
            val isPub = data.getBoolean("isPubDevice")
            Result.success(TestDevice(isAm, isPub))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
