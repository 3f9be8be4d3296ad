/*
 * Downloads an image from a URL off the main thread and shows it in the given ImageView.
 * doInBackground hands the first argument to loadBitmapFromUrl, and onPostExecute sets the bitmap
 * afterwards, leaving the view unchanged on null.
 */
package io.weldero.mobile.core.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import androidx.annotation.Keep
import java.net.URL
import kotlin.jvm.JvmStatic

@Keep
internal class ImageLoader(private val imageView: ImageView) : AsyncTask<String, Void, Bitmap>() {


    public override fun doInBackground(vararg params: String?): Bitmap? {
        // With no argument or a null first one, the empty string is used, so URL construction
        // fails and null results.
        val url = params.firstOrNull() ?: ""
        return loadBitmapFromUrl(url)
    }


    public override fun onPostExecute(result: Bitmap?) {
        if (result != null) {
            imageView.setImageBitmap(result)
        }
    }

    companion object {
        @JvmStatic
        fun loadBitmapFromUrl(url: String): Bitmap? {
            // Returns null when the image cannot be downloaded or decoded
            return try {
                // use closes the stream after decoding, whether decodeStream returns or throws.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
        }
    }
}
