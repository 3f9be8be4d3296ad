/*
 * Decodes a bitmap from a local path or a network URL. It returns null on blank input, on a failed
 * decode and on any exception.
 */
package app.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object BitmapLoader {

    fun loadBitmap(imageUrl: String): Bitmap? {
        if (imageUrl.isBlank()) return null

        var connection: HttpURLConnection? = null
        return try {
            when {
                imageUrl.startsWith("file://") ->
                    BitmapFactory.decodeFile(imageUrl.removePrefix("file://"))
                // Absolute paths, and relative paths that exist, are read from disk; anything else
                // is treated as a URL.
                imageUrl.startsWith("/") || File(imageUrl).exists() ->
                    BitmapFactory.decodeFile(imageUrl)
                else -> {
                    val url = URL(imageUrl)
                    // The cast fails for non-HTTP schemes, which lands in the catch and yields
                    // null.
                    connection = url.openConnection() as HttpURLConnection
                    connection.connect()
                    val input: InputStream = BufferedInputStream(connection.inputStream)
                    BitmapFactory.decodeStream(input).also { input.close() }
                }
            }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                // Runs on every path, but connection is set only on the network branch.
                connection?.disconnect()
            }
    }
}
