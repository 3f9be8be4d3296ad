/*
 * Fetches a text body with a plain GET and returns it, or null if anything throws.
 */
package app.init

import io.weldero.mobile.core.utils.Constants
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object IpGeoFetcher {
    suspend fun fetch(): String? {
        return try {
            val url = URL(Constants.backendUrl("https://ip2geo.example/detail"))
            val conn = url.openConnection() as HttpURLConnection
            try {
                val br = BufferedReader(InputStreamReader(conn.inputStream))
                val sb = StringBuilder()
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    sb.append(line).append("\n")
                }
                sb.toString()
            } finally {
                // Disconnect runs even when reading throws, and an error reply makes inputStream
                // throw, so that also ends as null.
                conn.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
