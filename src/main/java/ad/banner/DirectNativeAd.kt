/*
 * Serves a native ad straight from the AdContent passed in, without a network round trip.
 * loadAndShow shows a loading placeholder, wraps the payload in a DirectNativeAdView holder,
 * inflates either a preset layout or the caller's binder layout, binds the views and then reports
 * the load. show later moves that holder's container into the request's ViewGroup, fills the body,
 * applies optional tint and background, records the show and either starts another load or updates
 * the cache listener. The holder field is the state both paths share, and isReady needs it
 * together with the base class's loaded state.
 */
package ad.banner

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseNativeAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils

import kotlinx.coroutines.launch

/**
 * Native ad served from the AdContent handed in; readiness is whether a holder has been built
 * from it and not shown yet.
 */
class DirectNativeAd(
    id: String,
    adCode: String,
    appKeyId: String,
    loadTimeout: Long,
    cacheQueryRate: Long,
    threshold: Long,
    @JvmField val adsData: AdContent?
) : BaseNativeAd(id, adCode, appKeyId, loadTimeout, cacheQueryRate, threshold) {
    /**
     * Lazy, so ImaSdkFactory.getInstance() runs only on first access.
     */
    val imaSdkFactory by lazy{ ImaSdkFactory.getInstance()}
    /**
     * Assigned in loadAndShow before any views are bound, and cleared by destroy; a non-null value
     * is one half of isReady.
     */
    var holder: DirectNativeAdView? = null

    override fun show(request: AdRequest) {
        val viewGroup = request.view
        val context = request.context
        this.adShowedListener = request.adShowedListener
        // The error is SHOW_ERROR while the index check still passes, otherwise
        // REJECT_BY_FREQUENCY; the container is emptied either way.
        if (!isAllowShow() || !isReady()) {
            viewGroup?.removeAllViews()
            val error = if (this.checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            this.callWhenError(this.adShowedListener, error)
        } else if (viewGroup != null) {
            // Copied into a local so the null check smart-casts; the property is a mutable var
            // that destroy can clear.
            val holder = holder
            val adView = holder?.adContainer
            if (holder != null && adView != null) {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
                val titleAd = adView.findViewById<TextView>(R.id.ad_body)
                // Test ad bodies are format strings filled with a size value and the container width
                if (holder.adData.isTestAd) {
                    // Medium formats the body with "100", Small with "50", and every other size
                    // with "250", each followed by the container width; a Medium ad in a 320-pixel
                    // container gets "100" and "320".
                    when (Utils.getNativeSize(request)) {
                        NativeAdRequest.Type.Medium -> titleAd.text =
                            String.format(holder.adData.body, "100", viewGroup.width.toString())
                        NativeAdRequest.Type.Small -> titleAd.text =
                            String.format(holder.adData.body, "50", viewGroup.width.toString())
                        else -> titleAd.text = String.format(
                            holder.adData.body,
                            "250",
                            viewGroup.width.toString()
                        )
                    }
                } else {
                    titleAd.text = holder.adData.body
                }
                // Custom layouts get no styling. A value of -1 means unset, matching the fallback
                // that loadAndShow passes to the shimmer.
                if (Utils.getNativeSize(request) != NativeAdRequest.Type.Custom) {
                    if (Utils.getColorCTA(request) != -1) {
                        val cta = adView.findViewById<Button>(R.id.ad_call_to_action)
                        if (cta != null) {
                            // The button and the ads label get the same tint. Either view may be
                            // missing from the layout, hence the null checks.
                            cta.backgroundTintList =
                                ColorStateList.valueOf(Utils.getColorCTA(request))
                        }
                        val adsLabel = adView.findViewById<TextView>(R.id.tv_ads)
                        if (adsLabel != null) {
                            adsLabel.backgroundTintList = ColorStateList.valueOf(Utils.getColorCTA(request))
                        }
                    }
                    if (Utils.getBackgroundResource(request) != -1) {
                        adView.setBackgroundResource(Utils.getBackgroundResource(request))
                    }
                }

                // Stamped before updateWhenAdShowed, so that call already sees the new show time.
                this.setLastShowTime(System.currentTimeMillis())
                this.updateWhenAdShowed(request)

                // When a follow-up is allowed, the cache listener is flagged and a new load starts
                // with a default request built from the same context.
                if (request.isAllowLoadNext) {
                    this.cacheListener?.onCacheChange(null, true)
                    this.load(AdRequest(AdRequest.Builder(context)))
                } else {
                    this.cacheListener?.onCacheChange(null)
                }
            } else {
                this.callWhenError(this.adShowedListener, ErrorCode.SHOW_ERROR)
            }
        } else {
            // This path reports through the listener directly rather than through callWhenError.
            this.adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
        }
        // Runs on every path that has a container, the error paths included.
        if (viewGroup != null) {
            reloadAd(viewGroup, request)
        }
    }

    override fun loadAndShow(isAllowShow: Boolean, request: AdRequest) {
        // A frequency rejection returns before anything is placed in the view.
        if (!checkIndexShow()) {
            this.updateWhenAdRejectFrequency(request)
            return
        }
        val viewGroup = request.view
        val context = request.context

        // An existing holder is reused rather than inflated again.
        if (isReady()) {
            this.updateWhenAdReady(isAllowShow, request, false)
            return
        }

        // Small and any unmatched size get the small shimmer. Custom uses the binder's loading
        // view and shows nothing when there is none.
        if (viewGroup != null) {
            val nativeRequest = request as? NativeAdRequest
            when (Utils.getNativeSize(request)) {
                NativeAdRequest.Type.Medium -> loadShimmerNative(
                    context,
                    viewGroup,
                    R.layout.weldero_shimmer_native_medium,
                    nativeRequest?.colorCTA ?: -1,
                    nativeRequest?.backgroundResource ?: -1
                )
                NativeAdRequest.Type.Big -> loadShimmerNative(
                    context,
                    viewGroup,
                    R.layout.weldero_shimmer_native_big,
                    nativeRequest?.colorCTA ?: -1,
                    nativeRequest?.backgroundResource ?: -1
                )
                NativeAdRequest.Type.Custom -> nativeRequest?.nativeAdViewBinder?.loadingView?.let {
                    loadLoadingView(it, viewGroup)
                }
                else -> loadShimmerNative(
                    context,
                    viewGroup,
                    R.layout.weldero_shimmer_native_small,
                    nativeRequest?.colorCTA ?: -1,
                    nativeRequest?.backgroundResource ?: -1
                )
            }
        }

        val adsData = this.adsData?.data
        // Load failure is reported with the placeholder still in the container.
        if (adsData == null) {
            this.updateWhenAdLoadFailed(request)
            return
        }
        val adContext = request.context
        val holder = DirectNativeAdView(this, adContext, adsData)
        // isReady turns true once the load is reported below, after the views are bound.
        this.holder = holder
        // Only a Custom request whose binder supplies a layoutId takes this path. A Custom request
        // without one falls through to the small preset layout.
        if (Utils.getNativeSize(request) == NativeAdRequest.Type.Custom && (request as NativeAdRequest).nativeAdViewBinder?.layoutId != null) {
            val view = LayoutInflater.from(adContext)
                .inflate(R.layout.weldero_ortb_native_custom, null) as FrameLayout
            val binder = request.nativeAdViewBinder!!
            LayoutInflater.from(adContext)
                .inflate(binder.layoutId, view, true)
            // Added after the caller's layout, so it comes later in the frame's child order.
            val logoContainer = RelativeLayout(adContext)
            logoContainer.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            view.addView(logoContainer)
            val titleView = view.findViewById<TextView>(binder.titleTextViewId)
            val descriptionTextView = view.findViewById<TextView>(binder.bodyTextViewId)
            val iconAd = view.findViewById<ImageView>(binder.iconImageViewId)
            val callButton = view.findViewById<TextView>(binder.callToActionButtonId)
            val mediaView = view.findViewById<ViewGroup>(binder.mediaContentViewGroupId)

            // Added last, which makes it the topmost child of the frame.
            val webView = WebView(adContext).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )

            }

            view.addView(webView)
            holder.adContainer = view
            // The non-null assertions throw when a binder id is not found in the inflated layout.
            holder.bindNativeViews(
                logoContainer,
                titleView!!,
                descriptionTextView!!,
                iconAd!!,
                callButton!!,
                mediaView!!,
                webView,
                request
            )
        } else {
            val adView: View
            // Custom without a layoutId lands in the else branch.
            when (Utils.getNativeSize(request)) {
                NativeAdRequest.Type.Medium -> adView =
                    LayoutInflater.from(adContext)
                        .inflate(R.layout.weldero_direct_native_medium, null)
                NativeAdRequest.Type.Big -> adView =
                    LayoutInflater.from(adContext)
                        .inflate(R.layout.weldero_direct_native_big, null)
                else -> adView =
                    LayoutInflater.from(adContext)
                        .inflate(R.layout.weldero_direct_native_small, null)
            }

            val iconAd = adView.findViewById<ImageView>(R.id.ad_icon)
            val titleView = adView.findViewById<TextView>(R.id.ad_headline)
            val descriptionTextView = adView.findViewById<TextView>(R.id.ad_body)
            val adLogo = adView.findViewById<View>(R.id.ad_logo)
            val callButton = adView.findViewById<TextView>(R.id.ad_call_to_action)
            val mediaView = adView.findViewById<ViewGroup>(R.id.ad_video)
            val web = adView.findViewById<WebView>(R.id.web)
            // Each preset layout's root must be a ViewGroup, or this cast throws.
            holder.adContainer = adView as ViewGroup
            holder.bindNativeViews(adLogo!!, titleView!!, descriptionTextView!!, iconAd!!, callButton!!, mediaView!!, web!!, request)

        }
        this.updateWhenAdLoaded(isAllowShow, request)
    }


    /**
     * Both checks are needed: a holder is set before the load is reported, and isLoaded only
     * follows that report.
     */
    override fun isReady(): Boolean {
        return this.holder != null && isLoaded()
    }

    /**
     * When a payload exists, its isTestAd flag decides on its own; a non-test ad returns false
     * without consulting super. The parent's answer is used only when the payload is missing.
     */
    override fun isDisableAllowUpdateReport(): Boolean {
        return this.adsData?.data?.isTestAd ?: super.isDisableAllowUpdateReport()
    }

    /**
     * super.destroy runs at once, but the fields are cleared in a coroutine on the main scope, so
     * holder may stay set until that coroutine runs.
     */
    override fun destroy() {
        super.destroy()
        WeldeRoAd.scopeMain.launch {
            holder = null
            adShowedListener = null
            cacheListener = null
        }

    }

    /**
     * Returns null without a payload. A null or blank icon or image URL becomes a null image, so
     * images holds either the main image or nothing, and hasVideo is true whenever the video field
     * is non-null.
     */
    override fun toWeldeRoNativeAd(): WeldeRoNativeAd? {
        val adData = adsData?.data ?: return null

        val icon = adData.icon?.takeIf { it.isNotBlank() }?.let {
            WeldeRoNativeAd.Image(url = it)
        }

        val image = adData.image?.takeIf { it.isNotBlank() }?.let {
            WeldeRoNativeAd.Image(url = it)
        }

        return WeldeRoNativeAd(
            source = WeldeRoNativeAd.Source.DIRECT,
            headline = adData.title,
            body = adData.body,
            callToAction = adData.cta,
            iconImage = icon,
            mainImage = image,
            images = listOfNotNull(image),
            underlying = adsData,
            hasVideo = adData.video != null
        )
    }


}
