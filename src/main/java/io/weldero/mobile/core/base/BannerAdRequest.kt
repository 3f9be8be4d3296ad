/*
 * Extends AdRequest with banner display settings: a size or style tag, a top or bottom position, a
 * CTA color and a background resource. Its Builder overrides the shared setters only to narrow
 * their return type, so chained calls keep the banner-only methods in reach, and its build returns
 * a BannerAdRequest.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener

@Keep
class BannerAdRequest(builder: Builder) : AdRequest(builder) {
    @Keep
    enum class AdTag(val tag: String) { Collapsible("collapsible"), Small("small") , Medium("medium"),  Big("big"),  Full("full")}
    @Keep
    enum class AdPosition(val position: String) { Top("top"),  Bottom("bottom") }

    val tag: AdTag? = builder.tag
    val adPosition: AdPosition? = builder.adPosition
    val colorCTA: Int = builder.colorCTA
    val backgroundResource: Int = builder.backgroundResource

    @Keep
    open class Builder(context: Context) : AdRequest.Builder(context) {
        var tag: AdTag? = null
            private set

        var adPosition: AdPosition? = null
            private set

        /**
         * Both ints stay -1 when their setters are never called.
         */
        var colorCTA: Int = -1
            private set

        var backgroundResource: Int = -1
            private set

        /**
         * Banner requests default to MULTIPLE where the base builder defaults to SINGLE, and
         * requestType() can still change this.
         */
        override var requestType: RequestType = RequestType.MULTIPLE

        fun tag(tag: AdTag?): Builder {
            this.tag = tag
            return this
        }

        fun adPosition(adPosition: AdPosition?): Builder {
            this.adPosition = adPosition
            return this
        }

        fun colorCTA(colorCTA: Int): Builder {
            this.colorCTA = colorCTA
            return this
        }

        fun backgroundResource(colorBackground: Int): Builder {
            backgroundResource = colorBackground
            return this
        }

        /**
         * Stores the value through super and returns this typed as the banner Builder, so a chain
         * such as .adLoaderListener(l).tag(t) compiles.
         */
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

        override fun requestType(requestType: RequestType): Builder {
            super.requestType(requestType)
            return this
        }

        override fun isAllowLoadNext(isAllowLoadNext: Boolean): Builder {
            super.isAllowLoadNext(isAllowLoadNext)
            return this
        }

        /**
         * Needed because the inherited build would construct a plain AdRequest and drop the banner
         * fields.
         */
        override fun build(): BannerAdRequest {
            return BannerAdRequest(this)
        }
    }

    /**
     * Copies every banner field plus the base settings, so a clone stays a BannerAdRequest; the
     * inherited clone would return a plain AdRequest. Listeners follow the base rule: the load
     * listener is replaced, and the showed listener is kept when null is passed.
     */
    override fun clone(adLoaderListener: AdLoaderListener?, adShowedListener: AdShowedListener?): AdRequest {
        return Builder(this.context)
            .tag(tag)
            .adPosition(adPosition)
            .colorCTA(colorCTA)
            .backgroundResource(backgroundResource)
            .withView(view)
            .isImpression(isImpression)
            .requestType(requestType)
            .adLoaderListener(adLoaderListener)
            .adShowedListener(adShowedListener ?: this.adShowedListener)
            .isAllowLoadNext(isAllowLoadNext)
            .build()
    }
}
