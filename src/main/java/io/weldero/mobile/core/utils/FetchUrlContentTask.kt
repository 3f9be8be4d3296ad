/*
 * Downloads the body of a URL as text on the IO dispatcher, returning null after printing the
 * stack trace of any exception.
 */
package io.weldero.mobile.core.utils

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUrlContent(urlString: String): String? = withContext(Dispatchers.IO) {
    var content: String? = null
    try {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection

        try {
            val inputStream = connection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream))
            val result = StringBuilder()
            var line: String?

            while (reader.readLine().also { line = it } != null) {
                result.append(line).append("\n")
            }

            content = result.toString()
        } finally {
            // This runs even when reading throws, before the outer catch sees the error.
            connection.disconnect()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    content
}
