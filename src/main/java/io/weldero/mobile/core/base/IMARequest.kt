/*
 * Extends AdRequest with IMA-specific settings: CTA colour, cache flag and time, stream type,
 * size, and optional MediaPlayer or ExoPlayer references. Values are set through the nested
 * Builder's chained calls and assigned to read-only properties when build() creates the request.
 * clone builds a matching request with new listeners, passing along the same context, view and
 * player objects.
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
class IMARequest(builder: Builder) : AdRequest(builder) {
    val colorCTA: Int = builder.colorCTA
    val isAllowCache: Boolean = builder.isAllowCache
    val timeCache: Int = builder.timeCache
    val type: Type = builder.type
    val size: Size = builder.size
    val mediaPlayer: MediaPlayer? = builder.mediaPlayer
    val exoPlayer: ExoPlayer? = builder.exoPlayer

    @Keep
    enum class Size {
        Full, Medium
    }
    @Keep
    enum class Type {
        IN_STREAM, OUT_STREAM
    }
    /**
     * The new adLoaderListener replaces the old one even when it is null, but a null
     * adShowedListener falls back to this request's listener. The seven IMA fields, plus view,
     * isImpression and isAllowLoadNext, carry over unchanged.
     */
    override fun clone(adLoaderListener: AdLoaderListener?, adShowedListener: AdShowedListener?): AdRequest {
        return Builder(context).colorCTA(colorCTA).withView(view).withExoPlayer(exoPlayer)
            .withMedia(mediaPlayer).withType(type).isImpression(isImpression)
            .adLoaderListener(adLoaderListener)
            .adShowedListener(adShowedListener ?: this.adShowedListener)
            .isAllowLoadNext(isAllowLoadNext).isAllowCache(isAllowCache).withSize(size)
            .timeCache(timeCache).build()
    }
    @Keep
    class Builder(context: Context) : AdRequest.Builder(context) {
        /**
         * Defaults are no CTA colour (-1), timeCache 10, caching off, OUT_STREAM, Full, and no
         * players. The private setters mean values change only through the fluent methods.
         */
        var colorCTA = -1
            private set
        var timeCache = 10
            private set
        var isAllowCache = false
            private set
        var type = Type.OUT_STREAM
            private set
        var mediaPlayer: MediaPlayer? = null
            private set
        var exoPlayer: ExoPlayer? = null
            private set
        var size = Size.Full
            private set


        fun colorCTA(colorCTA: Int): Builder {
            this.colorCTA = colorCTA
            return this
        }

        fun timeCache(timeCache: Int): Builder {
            this.timeCache = timeCache
            return this
        }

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

        fun withType(type: Type): Builder {
            this.type = type
            return this
        }

        fun withSize(size: Size): Builder {
            this.size = size
            return this
        }

        /**
         * Either player, both or neither may be set; nothing here enforces a choice.
         */
        fun withMedia(mediaPlayer: MediaPlayer?): Builder {
            this.mediaPlayer = mediaPlayer
            return this
        }

        fun withExoPlayer(exoPlayer: ExoPlayer?): Builder {
            this.exoPlayer = exoPlayer
            return this
        }

        override fun isAllowLoadNext(isAllowLoadNext: Boolean): Builder {
            super.isAllowLoadNext(isAllowLoadNext)
            return this
        }

        override fun isImpression(isImpression: Boolean): Builder {
            super.isImpression(isImpression)
            return this
        }

        fun isAllowCache(isAllowCache: Boolean): Builder {
            this.isAllowCache = isAllowCache
            return this
        }

        /**
         * Each call creates a new request from the builder's current values, so later builder
         * changes do not alter requests already built.
         */
        override fun build(): IMARequest {
            return IMARequest(this)
        }
    }
}
