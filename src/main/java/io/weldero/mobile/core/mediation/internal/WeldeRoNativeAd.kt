package io.weldero.mobile.core.mediation.internal

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.RestrictTo

/**
 * Native-ad model used by the mediation layer.
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class WeldeRoNativeAd(
    val source: Source,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val advertiser: String? = null,
    val price: String? = null,
    val store: String? = null,
    val starRating: Double? = null,
    val iconImage: Image? = null,
    val mainImage: Image? = null,
    val images: List<Image> = emptyList(),
    val mediaAspectRatio: Float? = null,
    val mediaView: View? = null,
    /** Whether the underlying creative has video. */
    val hasVideo: Boolean = false,
    /** Opaque token used for tracking. */
    val trackingToken: String? = null,
    /** Optional second token dedicated to click tracking. */
    val clickTrackingToken: String? = null,
    /** Optional callback that reports a click for the underlying native ad. */
    val reportClickAction: Runnable? = null,
    /** Underlying mediation SDK object. */
    val underlying: Any? = null,
    /** Delay/max-show/timeout metadata from the mediation adapter; -1 when unset. */
    val mediationTimeDelayMs: Long = -1L,
    val mediationMaxShow: Long = -1L,
    val mediationTimeOutMs: Long = -1L,
    val mediationAdUnit: String? = null,
    val mediationPartnerConfigId: String? = null,
) {
    /**
     * Any of drawable, uri and url may be null, so an Image can hold none of them; scale is 1.0
     * unless set. Data-class equality compares the Drawable by reference, since Drawable does not
     * override equals.
     */
    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    data class Image(
        val drawable: Drawable? = null,
        val uri: Uri? = null,
        val url: String? = null,
        val scale: Double = 1.0,
    )

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    enum class Source { ADMOB, MAX, PREBID, DIRECT, FACEBOOK, PANGLE, INMOBI, VUNGLE, MINTEGRAL, APPODEAL, YANDEX }
}
