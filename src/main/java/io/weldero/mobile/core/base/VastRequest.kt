/*
 * Describes a VAST video ad request. The Builder gathers CTA colour, cache settings, stream type
 * and an optional MediaPlayer or ExoPlayer on top of the base request, and build() passes itself
 * to the constructor, which copies each value into read-only fields. clone() rebuilds an equal
 * request with new listeners, and the overridden base setters return this Builder so one chain can
 * mix base and VAST setters.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.media.MediaPlayer
import android.view.ViewGroup

import androidx.annotation.Keep

import com.google.android.exoplayer2.ExoPlayer

import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener

@Keep
class VastRequest(builder: Builder) : AdRequest(builder) {

    val colorCTA = builder.colorCTA
    val isAllowCache = builder.isAllowCache
    val timeCache = builder.timeCache
    val type = builder.type
    val mediaPlayer = builder.mediaPlayer
    val exoPlayer = builder.exoPlayer

    /**
     * The loader listener is taken as given, even when null, while a null showed listener falls
     * back to this request's own; the player instances are passed on by reference, not copied.
     */
    override fun clone(adLoaderListener: AdLoaderListener?, adShowedListener: AdShowedListener?): AdRequest {
        return Builder(context)
            .colorCTA(colorCTA)
            .withView(view)
            .withExoPlayer(exoPlayer)
            .withMedia(mediaPlayer)
            .withType(type)
            .adLoaderListener(adLoaderListener)
            .adShowedListener(adShowedListener ?: this@VastRequest.adShowedListener)
            .isAllowLoadNext(isAllowLoadNext)
            .isAllowCache(isAllowCache)
            .isImpression(isImpression)
            .timeCache(timeCache)
            .build()
    }

    @Keep
    class Builder constructor(context: Context) : AdRequest.Builder(context) {

        var colorCTA = -1
            private set

        /**
         * timeCache stays 10 and caching stays off unless timeCache() and isAllowCache() are
         * called.
         */
        var timeCache = 10
            private set

        var isAllowCache = false
            private set

        /**
         * OUT_STREAM unless withType() selects IN_STREAM.
         */
        var type = Type.OUT_STREAM
            private set

        /**
         * Both players stay null unless withMedia() or withExoPlayer() sets them.
         */
        var mediaPlayer: MediaPlayer? = null
            private set
        
        var exoPlayer: ExoPlayer? = null
            private set

        fun colorCTA(colorCTA: Int) = also { it.colorCTA = colorCTA }

        fun timeCache(timeCache: Int) = also { it.timeCache = timeCache }

        override fun adLoaderListener(adLoaderListener: AdLoaderListener?): Builder {
            super.adLoaderListener(adLoaderListener)
            return this
        }

        override fun adShowedListener(adShowedListener: AdShowedListener?): Builder {
            super.adShowedListener(adShowedListener)
            return this
        }

        override fun withView(view: ViewGroup?): Builder {
            super.withView(view)
            return this
        }

        fun withType(type: Type) = also { it.type = type }

        fun withMedia(mediaPlayer: MediaPlayer?) = also { it.mediaPlayer = mediaPlayer }

        fun withExoPlayer(exoPlayer: ExoPlayer?) = also { it.exoPlayer = exoPlayer }

        override fun isAllowLoadNext(isAllowLoadNext: Boolean): Builder {
            super.isAllowLoadNext(isAllowLoadNext)
            return this
        }

        fun isAllowCache(isAllowCache: Boolean) = also { it.isAllowCache = isAllowCache }

        override fun isImpression(isImpression: Boolean): Builder {
            super.isImpression(isImpression)
            return this
        }

        override fun build() = VastRequest(this)
    }

    @Keep
    enum class Type {
        IN_STREAM,
        OUT_STREAM
    }
}
