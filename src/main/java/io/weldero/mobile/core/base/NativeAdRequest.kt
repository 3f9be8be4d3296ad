/*
 * Describes a native ad request. The Builder collects size, colours, view binder and raw-data
 * settings on top of the base request, and build() hands itself to the constructor, which copies
 * each value into read-only fields. clone() rebuilds an equal request through a new Builder with
 * swapped listeners; the reload path uses it for raw-data requests. The Builder overrides base
 * setters only to return its own type, so one chain can mix base and native setters.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.mediation.internal.NativeAdDataListener

@Keep
class NativeAdRequest(builder: Builder) : AdRequest(builder) {

    val sizeType = builder.sizeType
    val colorCTA = builder.colorCTA
    val backgroundResource = builder.backgroundResource
    /**
     * Unlike the other fields this one is a var, so the binder can be replaced after build;
     * clone() copies whatever it holds at that moment.
     */
    var nativeAdViewBinder = builder.nativeAdViewBinder

    @get: RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    /**
     * The getter is limited to the library group; when true, reloading clones this request instead
     * of starting a fresh one.
     */
    val asRawData = builder.asRawData

    @get: RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    val rawDataListener = builder.rawDataListener

    /**
     * The loader listener is always the argument, even when null, while a null showed listener
     * falls back to this request's own one.
     */
    override fun clone(adLoaderListener: AdLoaderListener?,adShowedListener: AdShowedListener?) : AdRequest {
        return Builder(context)
            .sizeType(sizeType)
            .colorCTA(colorCTA)
            .requestType(requestType)
            .backgroundResource(backgroundResource)
            .withView(view)
            .isImpression(isImpression)
            .withNativeAdViewBinderCustom(nativeAdViewBinder)
            .adLoaderListener(adLoaderListener)
            .adShowedListener(adShowedListener ?: this@NativeAdRequest.adShowedListener)
            .isAllowLoadNext(isAllowLoadNext)
            .asRawData(asRawData)
            .rawDataListener(rawDataListener)
            .build()
    }

    @Keep
    class Builder constructor(context: Context) : AdRequest.Builder(context) {

        var sizeType = Type.Small
            private set
        var maxAd = 1
            private set
        /**
         * -1 is the value kept when colorCTA() or backgroundResource() is never called.
         */
        var colorCTA = -1
            private set
        var backgroundResource = -1
            private set
        var nativeAdViewBinder: NativeAdViewBinder? = null
            private set

        var asRawData = false
            private set
        var rawDataListener: NativeAdDataListener? = null
            private set

        /**
         * Native requests start as MULTIPLE unless requestType() is called.
         */
        override var requestType = RequestType.MULTIPLE

        fun sizeType(sizeType: Type) = also { it.sizeType = sizeType }

        fun maxAd(maxAd: Int) = also { it.maxAd = maxAd }

        fun colorCTA(colorCTA: Int) = also { it.colorCTA = colorCTA }

        fun backgroundResource(colorBackground: Int) = also { it.backgroundResource = colorBackground }

        /**
         * Calls the base setter and returns this Builder, so a chain can go on to native-only
         * setters such as sizeType().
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

        override fun isAllowLoadNext(isAllowLoadNext: Boolean): Builder {
            super.isAllowLoadNext(isAllowLoadNext)
            return this
        }

        override fun isImpression(isImpression: Boolean): Builder {
            super.isImpression(isImpression)
            return this
        }

        fun withNativeAdViewBinderCustom(nativeAdViewBinder: NativeAdViewBinder?) = also { it.nativeAdViewBinder = nativeAdViewBinder }

        override fun requestType(requestType: RequestType): Builder {
            super.requestType(requestType)
            return this
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun asRawData(asRawData: Boolean) = also { it.asRawData = asRawData }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun rawDataListener(listener: NativeAdDataListener?) = also { it.rawDataListener = listener }

        override fun build() = NativeAdRequest(this)
    }

    @Keep
    enum class Type {
        Medium,
        Big,
        Small,
        Full,
        Custom
    }
}
