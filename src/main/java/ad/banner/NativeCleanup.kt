/*
 * Empties the native ad holder's container, then drops the holder.
 */
package ad.banner

class NativeCleanup(private val nativeAd: DirectNativeAd) {

    suspend fun cleanup() {
        nativeAd.holder?.adContainer?.removeAllViews()
        nativeAd.holder = null
    }
}
