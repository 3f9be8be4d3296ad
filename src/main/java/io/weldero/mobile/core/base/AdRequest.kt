/*
 * Carries the settings of one ad load or show: a context, optional load and show listeners, a
 * container view, a request type, whether loading the next ad is allowed, and an impression flag.
 * Values are copied from a Builder at construction, and all of them except isImpression are fixed
 * afterwards. clone rebuilds the request through a fresh Builder, so a caller can swap listeners
 * and keep the other settings.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener

@Keep
open class AdRequest(builder: Builder) {
    @Keep
    enum  class RequestType { SINGLE, MULTIPLE }
    val adLoaderListener: AdLoaderListener? = builder.adLoaderListener
    val adShowedListener: AdShowedListener? = builder.adShowedListener
    val view: ViewGroup? = builder.view
    val context: Context = builder.context
    val isAllowLoadNext: Boolean = builder.isAllowLoadNext
    val requestType: RequestType = builder.requestType
    /**
     * Starts true by the Builder default. updateImpression can only clear it, and here only the
     * public setter sets it back.
     */
    var isImpression: Boolean = builder.isImpression

    internal fun updateImpression() {
        isImpression = false
    }

    internal fun getImpression(): Boolean {
        return isImpression
    }

    @Keep
    open class Builder(val context: Context) {
        var adLoaderListener: AdLoaderListener? = null
        var adShowedListener: AdShowedListener? = null
        var view: ViewGroup? = null
            private set
        var isAllowLoadNext: Boolean = false
        var isImpression: Boolean = true
        /**
         * Open so that BannerAdRequest.Builder can default it to MULTIPLE.
         */
        open var requestType = RequestType.SINGLE

        open fun adLoaderListener(adLoaderListener: AdLoaderListener?): Builder {
            this.adLoaderListener = adLoaderListener
            return this
        }

        open fun adShowedListener(adShowedListener: AdShowedListener?): Builder {
            this.adShowedListener = adShowedListener
            return this
        }

        open fun withView(view: ViewGroup?): Builder {
            this.view = view
            return this
        }

        open fun requestType(requestType: RequestType): Builder {
            this.requestType = requestType
            return this
        }

        open fun isAllowLoadNext(isAllowLoadNext: Boolean): Builder {
            this.isAllowLoadNext = isAllowLoadNext
            return this
        }

        open fun isImpression(isImpression: Boolean): Builder {
            this.isImpression = isImpression
            return this
        }

        open fun build(): AdRequest {
            return AdRequest(this)
        }
    }

    /**
     * The load listener is replaced outright, so calling with no arguments drops it. The showed
     * listener falls back to the current one when null is passed.
     */
    open fun clone(adLoaderListener: AdLoaderListener? = null, adShowedListener: AdShowedListener? = null): AdRequest {
        return Builder(context)
            .withView(view)
            .requestType(requestType)
            .isImpression(isImpression)
            .adLoaderListener(adLoaderListener)
            .adShowedListener(adShowedListener ?: this.adShowedListener)
            .isAllowLoadNext(isAllowLoadNext)
            .build()
    }
}
