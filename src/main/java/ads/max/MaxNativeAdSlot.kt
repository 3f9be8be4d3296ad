/*
 * Shows an AppLovin MAX native ad inside the host's container view and exposes the same ad as a
 * WeldeRoNativeAd. loadAndShow either reports an already loaded ad or starts SDK initialisation
 * with a MaxNativeInitListener. show inflates one of four built-in layouts, or a caller-supplied
 * binder layout, and styles the built-in ones. It then renders maxAd into that view, swaps it into
 * the container, records the show and may start the next load. maxAd is the readiness flag that
 * show, isReady and toWeldeRoNativeAd all depend on, and destroy clears it together with the
 * loader.
 */
package ads.max

import admodel.PrebidMethod
import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button
import android.widget.TextView
import app.ads.config.PrebidBidder
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseNativeAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.NativeAdRequest.Type
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd.Image
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd.Source
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils

class MaxNativeAdSlot(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?,
) : BaseNativeAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * Built once per slot from id and prebidConfig; getPartnerId returns its bidderCode.
     */
    val prebidBidder = PrebidBidder(id, prebidConfig)
    /**
     * Used by show to render maxAd into the inflated view; destroy releases it and sets it to
     * null.
     */
    var nativeLoader: MaxNativeAdLoader? = null
    /**
     * A non-null value is the whole readiness test in isReady, so clearing it in destroy makes the
     * slot not ready.
     */
    var maxAd: MaxAd? = null

    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        val nativeContainer = request.view
        val context = request.context
        // isAllowShow already includes isReady; when the check fails, the else branch clears the
        // container and picks the error code from checkIndexShow.
        if (isAllowShow() && isReady()) {
            if (nativeContainer != null) {
                // The field is copied to a local so the null check holds for the whole render
                // below.
                val maxNativeAd = maxAd
                if (maxNativeAd != null) {
                    // The layout follows the size from Utils.getNativeSize; Custom falls back to
                    // the small layout when the request is not a NativeAdRequest or carries no
                    // nativeAdViewBinder.
                    val nativeAdView = when(Utils.getNativeSize(request)){
                        Type.Small -> {
                            createNativeView(context, R.layout.weldero_applovin_native_small)
                        }
                        Type.Medium -> {
                            createNativeView(context, R.layout.weldero_applovin_native_medium)
                        }
                        Type.Big -> {
                            createNativeView(context, R.layout.weldero_applovin_native_big)
                        }
                        Type.Full -> {
                            createNativeView(context, R.layout.weldero_applovin_native_full)
                        }
                        Type.Custom -> {
                            val nativeRequest = request as? NativeAdRequest
                            nativeRequest?.nativeAdViewBinder?.let {
                                // Every view id comes from the caller's binder, so the caller's
                                // layout must contain those ids.
                                val binder = MaxNativeAdViewBinder.Builder(it.layoutId)
                                    .setTitleTextViewId(it.titleTextViewId)
                                    .setBodyTextViewId(it.bodyTextViewId)
                                    .setAdvertiserTextViewId(it.advertiserTextViewId)
                                    .setIconImageViewId(it.iconImageViewId)
                                    .setMediaContentViewGroupId(it.mediaContentViewGroupId)
                                    .setCallToActionButtonId(it.callToActionButtonId)
                                    .build()
                                MaxNativeAdView(binder, context)
                            } ?: run {
                                createNativeView(context, R.layout.weldero_applovin_native_small)
                            }
                        }
                    }
                    // Styling targets ids that exist in the built-in layouts, so custom layouts
                    // are left as the caller built them; -1 from the Utils getters means no colour
                    // or background was given.
                    if (Utils.getNativeSize(request) != Type.Custom) {
                        if (Utils.getColorCTA(request) != -1) {
                            // The safe calls skip a layout that lacks the button or the tv_ads
                            // label.
                            nativeAdView.findViewById<Button>(R.id.ad_call_to_action)?.apply {
                                this.backgroundTintList = ColorStateList.valueOf(Utils.getColorCTA(request))
                            }
                            nativeAdView.findViewById<TextView>(R.id.tv_ads)?.apply {
                                this.backgroundTintList = ColorStateList.valueOf(Utils.getColorCTA(request))
                            }
                        }

                        if (Utils.getBackgroundResource(request) != -1) {
                            nativeAdView.setBackgroundResource(Utils.getBackgroundResource(request))
                        }
                    }
                    // Rendering goes through the loader, so when nativeLoader is null the view is
                    // attached without ad assets.
                    nativeLoader?.render(nativeAdView, maxNativeAd)
                    // Old content is removed first so the container holds only this ad view.
                    nativeContainer.removeAllViews()
                    nativeContainer.addView(nativeAdView)
                    addDebugView(request.context, nativeContainer)
                    updateWhenAdShowed(request)
                    // The show time is stored after the show has been recorded; the frequency
                    // checks can use it later.
                    setLastShowTime(System.currentTimeMillis())
                    // With isAllowLoadNext a fresh request marked isImpression(true) starts the
                    // next load, and the cache listener is told with the extra true flag. Without
                    // a cacheListener, the elvis branch reports LOADED_ERROR to adShowedListener.
                    if (request.isAllowLoadNext){
                        load(AdRequest(AdRequest.Builder(context).isImpression(true)))
                        cacheListener?.onCacheChange(null, true) ?: kotlin.run { callWhenError(adShowedListener, ErrorCode.LOADED_ERROR) }
                    } else {
                        cacheListener?.onCacheChange(null) ?: kotlin.run { callWhenError(adShowedListener, ErrorCode.LOADED_ERROR) }
                    }
                } else {
                    callWhenError(adShowedListener, ErrorCode.LOADED_ERROR)
                }
            } else {
                // Without a container the ad stays loaded, because nothing was rendered.
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        } else {
            nativeContainer?.removeAllViews()
            // When checkIndexShow still passes, the failure came from readiness, so SHOW_ERROR is
            // used; otherwise the frequency limit rejected the show.
            val errorCode = if (checkIndexShow()) {
                ErrorCode.SHOW_ERROR
            } else ErrorCode.REJECT_BY_FREQUENCY
            callWhenError(adShowedListener, errorCode)
        }
        // reloadAd runs for any request that carries a container, whether the show succeeded or
        // failed.
        nativeContainer?.let { reloadAd(it, request) }
    }


    override fun isAllowShow(): Boolean {
        // Show is allowed only when an ad is held, isLoaded is true and the base class rules pass.
        return isReady() && isLoaded() && super.isAllowShow()
    }

    override fun isReady(): Boolean {
        return maxAd != null
    }

    /**
     * Binds the fixed R.id view ids shared by the four built-in layouts; the layoutId passed in
     * picks which layout is inflated.
     */
    private fun createNativeView(context: Context, layoutId : Int) : MaxNativeAdView{
        val binder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(layoutId)
            .setTitleTextViewId(R.id.ad_headline)
            .setBodyTextViewId(R.id.ad_body)
            .setAdvertiserTextViewId(R.id.ad_advertiser)
            .setIconImageViewId(R.id.ad_logo)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setCallToActionButtonId(R.id.ad_call_to_action)
            .build()

        return MaxNativeAdView(binder, context)
    }

    override fun loadAndShow(
        fromBidding: Boolean,
        request: AdRequest
    ) {
        // The frequency check comes first, so a rejected request never triggers SDK
        // initialisation.
        if (checkIndexShow()) {
            val nativeContainer = request.view
            val context = request.context
            if (isReady()) {
                // An ad that is already held is reported as ready without a new load; the third
                // argument is false here.
                updateWhenAdReady(fromBidding, request, false)
            } else {
                // MaxNativeInitListener receives the container, request and fromBidding so it can
                // continue the flow after initialisation.
                SdkInitializer.initialize(
                    context,
                    NetType.MAX,
                    appKeyId,
                    MaxNativeInitListener(
                        this,
                        context,
                        nativeContainer,
                        request,
                        fromBidding
                    )
                )
            }
        } else {
            updateWhenAdRejectFrequency(request)
        }
    }

    override fun getPartnerId(): String {
        return prebidBidder.bidderCode
    }

    override fun isPrebid(): Boolean {
        // A null prebidConfig gives false, because only PrebidMethod.MAX counts.
        return prebidConfig?.prebidMethod == PrebidMethod.MAX
    }

    override fun destroy() {
        // The base cleanup runs first, then the loader is destroyed and both references are
        // cleared, so isReady turns false.
        super.destroy()
        nativeLoader?.destroy()
        nativeLoader = null
        maxAd = null
    }

    /**
     * Returns null when no ad is held or the MaxAd has no nativeAd; the images list holds zero
     * items or just mainImage.
     */
    override fun toWeldeRoNativeAd(): WeldeRoNativeAd? {
        val ad = maxAd ?: return null
        val nativeAd = ad.nativeAd ?: return null
        val icon = nativeAd.icon?.let {
            Image(it.drawable, it.uri)
        }
        val mainImage = nativeAd.mainImage?.let {
            Image(it.drawable, it.uri)
        }
        // Any Throwable from starRating becomes a null rating, so the conversion still completes.
        val starRating = try {
            nativeAd.starRating
        } catch (t: Throwable) {
            null
        }
        // hasVideo is inferred only from whether a media view exists.
        return WeldeRoNativeAd(
            source = Source.MAX,
            headline = nativeAd.title,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            starRating = starRating,
            iconImage = icon,
            mainImage = mainImage,
            images = listOfNotNull(mainImage),
            mediaAspectRatio = nativeAd.mediaContentAspectRatio,
            mediaView = nativeAd.mediaView,
            hasVideo = nativeAd.mediaView != null,
            underlying = ad
        )
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("MAXNative")
    }
}
