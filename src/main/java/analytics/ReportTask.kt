/*
 * Sends one JSON report as a POST to the reporting backend and passes the response text or error
 * message to the optional callback; MetricsReporter runs it on its executor.
 */
package analytics

import io.weldero.mobile.core.utils.Constants
import io.weldero.mobile.core.utils.LogUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class ReportTask(val data: String, val callback: ResultCallback? = null,val endpoint: ReportEndpoint = ReportEndpoint.REPORTS) : Runnable {

    override fun run() {
        // The endpoint's path is appended to the base URL from Constants.backendUrl, which is
        // given a default host.
        val baseUrl = Constants.backendUrl("https://cdn.ads-reporting.example")
        try {
            val url = URL(baseUrl + endpoint.path)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true

            val input = data.toByteArray(Charset.forName("utf-8"))
            connection.outputStream.use { os -> os.write(input, 0, input.size) }

            val responseCode = connection.responseCode
            // Non-2xx responses are read from errorStream so the server's error body still reaches
            // the callback.
            val responseStream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            val reader = BufferedReader(InputStreamReader(responseStream))
            val response = reader.useLines { it.joinToString("\n") }
            LogUtils.d("response : $response")
            // Only exactly 200 counts as success, so another 2xx such as 204 goes to onFailure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                callback?.onSuccess(response)
            } else {


                if (endpoint == ReportEndpoint.PREBID_REPORTS) {
                    LogUtils.pub2("error when call $response")
                }
                callback?.onFailure(response)
            }
            connection.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any thrown exception, such as a timeout, reaches onFailure with its message or
            // "Unknown error".
            callback?.onFailure(e.message ?: "Unknown error")
        }
    }
}
