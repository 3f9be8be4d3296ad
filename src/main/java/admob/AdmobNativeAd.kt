/*
 * Loads, holds and renders one Google Mobile Ads native ad for the surrounding ad framework,
 * optionally fetching Prebid demand before the request. loadAndShow shows a placeholder and builds
 * an AdLoader; its forNativeAd callback, onNativeAdLoaded, stores the ad in nativeAd, and an
 * AdmobNativeListener reports load success or failure back to the base class. show later inflates
 * a bundled layout, or a caller-bound custom layout, and binds the stored ad through
 * populateNativeAd, then may start the next load. The nativeAd field is the shared state: it gates
 * isReady, is read by show and the conversion method, and is cleared by destroy(). Paid events
 * feed estimated earnings through reportAdValue.
 */
package admob

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest as AdmobAdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseNativeAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import admodel.PrebidMethod
import app.ads.config.PrebidBidder
import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode
import org.prebid.mobile.admob.PrebidNativeAdapter
import org.prebid.mobile.eventhandlers.AdEvent

/**
 * prebidConfig decides whether loads go through Prebid and supplies the partner unit code. It may
 * be null, in which case every load uses a plain AdMob request.
 */
class AdmobNativeAd(
    id: String, adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseNativeAd(
    id, adCode,
    appKeyId, timeDelay, timeOut, maxShow
) {
    override fun isAllowShow(): Boolean {
        // A show needs both a completed load and the base class's own permission check.
        return isLoaded() && super.isAllowShow()
    }

    /**
     * True only between a load storing an ad and its show or destroy() clearing it.
     */
    override fun isReady(): Boolean {
        return nativeAd != null && isLoaded()
    }

    override fun getPartnerId(): String {
        // The partner id is read from the Prebid tracker's bidder code, not from the AdMob
        // response.
        return tracker.bidderCode
    }

    override fun isPrebid(): Boolean {
        // A null prebidConfig or any other prebid method yields false.
        if (prebidConfig?.prebidMethod == PrebidMethod.ADMOB) {
            return true
        }
        return false
    }

    /**
     * Built once from id and prebidConfig, even when prebidConfig is null. It receives the LOADED,
     * APP_EVENT_RECEIVED and FAILED events, and it supplies the native assets for the Prebid ad
     * unit.
     */
    val tracker: PrebidBidder = PrebidBidder(id, prebidConfig)
    /**
     * Written only by onNativeAdLoaded and cleared by destroy(). show copies it to a local before
     * use.
     */
    var nativeAd: NativeAd? = null

    override fun destroy() {
        // The base cleanup runs first. The SDK ad is then released and dropped, so isReady turns
        // false until the next load stores an ad.
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    /**
     * Returns null when no ad is stored. Otherwise it copies each asset one-to-one and keeps the
     * SDK object as underlying.
     */
    override fun toWeldeRoNativeAd(): WeldeRoNativeAd? {
        return nativeAd?.let {
            // A null image list is treated as empty, so images is always a list. Each SDK image is
            // copied into drawable, uri and scale.
            val images = (it.images ?: emptyList()).map { img ->
                WeldeRoNativeAd.Image(
                    drawable = img.drawable,
                    uri = img.uri,
                    scale = img.scale
                )
            }
            val mediaContent = it.mediaContent
            WeldeRoNativeAd(
                source = WeldeRoNativeAd.Source.ADMOB,
                headline = it.headline,
                body = it.body,
                callToAction = it.callToAction,
                advertiser = it.advertiser,
                price = it.price,
                store = it.store,
                starRating = it.starRating,
                iconImage = it.icon?.let { icon ->
                    WeldeRoNativeAd.Image(
                        drawable = icon.drawable,
                        uri = icon.uri,
                        scale = icon.scale
                    )
                },
                // Main media image, falling back to the first listed image
                mainImage = mediaContent?.mainImage
                    ?.let { drawable ->
                        WeldeRoNativeAd.Image(drawable = drawable)
                    } ?: images.firstOrNull(),
                images = images,
                mediaAspectRatio = mediaContent?.aspectRatio,
                hasVideo = mediaContent?.hasVideoContent() ?: false,
                underlying = it
            )
        }
    }


    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("AdmobNative")
    }

    companion object {
        /**
         * The micros value goes through Utils.toUnit and is then divided by 1e6. For example, a
         * toUnit result of 2,500,000 becomes 2.5 in adValue.currencyCode.
         */
        fun reportAdValue(ownerAd: AdmobNativeAd, adValue: AdValue) {
            val priceMicro: Long = adValue.valueMicros
            val currencyUnit = Utils.toUnit(priceMicro) / 1e6
            val currencyCode: String = adValue.currencyCode
            LogUtils.d("adValue native: $adValue")
            LogUtils.d("adValue native: $currencyUnit")
            val params = Bundle()
            // An impression event with an empty Bundle is sent before the earning is recorded on
            // the owning ad.
            Utils.sendEventAdImpression(params)
            ownerAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(currencyUnit, currencyCode)
            )
        }

        /**
         * Called from the Prebid fetchDemand callback. It loads the ad whatever resultCode is, so
         * a failed bid still leads to an ordinary AdMob request carrying the extras.
         */
        fun loadAdAfterDemand(
            loader: AdLoader, adRequest: AdmobAdRequest,
            resultCode: ResultCode?
        ) {
            loader.loadAd(adRequest)
        }

        /**
         * A null ad is ignored. Otherwise the tracker event, the paid listener and the stored
         * reference are all set before the listener's onAdLoaded updates the base state.
         */
        fun onNativeAdLoaded(
            startTime: Long,
            ownerAd: AdmobNativeAd,
            nativeAd: NativeAd?
        ) {
            nativeAd?.apply {
                LogUtils.d("[Perf] AdmobNative forNativeAd callback in ${System.currentTimeMillis() - startTime} ms")
                val className = this.responseInfo?.mediationAdapterClassName
                // A fill served through the Prebid native adapter counts as APP_EVENT_RECEIVED.
                // Any other adapter, or missing responseInfo, counts as a plain LOADED.
                if (className != null && className.contains("PrebidNativeAdapter")) {
                    ownerAd.tracker.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
                } else {
                    ownerAd.tracker.onAdEvent(AdEvent.LOADED)
                }
                // Each paid event of this ad is credited to ownerAd through reportAdValue.
                setOnPaidEventListener { adValue ->
                    reportAdValue(
                        ownerAd, adValue
                    )
                }
                ownerAd.nativeAd = this
            }
        }

        /**
         * Text assets go through setTextOrHide. A missing icon sets the icon view to GONE and
         * collapses it, whereas missing text only makes its view invisible. The icon is handled
         * only when iconView is an ImageView. Star rating and media are not filled here.
         */
        fun populateNativeAd(adView: NativeAdView, nativeAd: NativeAd) {
            adView.visibility = View.VISIBLE
            setTextOrHide(adView.callToActionView, nativeAd.callToAction)
            val adIcon = adView.iconView
            val icon: Drawable? = nativeAd.icon?.drawable
            if (adIcon is ImageView) {
                adIcon.visibility = if (icon != null) View.VISIBLE else View.GONE
                if (icon != null) {
                    adIcon.setImageDrawable(icon)
                }
            }
            setTextOrHide(adView.priceView, nativeAd.price)
            setTextOrHide(adView.storeView, nativeAd.store)
            setTextOrHide(adView.bodyView, nativeAd.body)
            setTextOrHide(adView.advertiserView, nativeAd.advertiser)
            setTextOrHide(adView.headlineView, nativeAd.headline)

            // setNativeAd runs after every asset view is filled, so the SDK registers views that
            // are already in their final state.
            adView.setNativeAd(nativeAd)
        }

        /**
         * The layout is inflated without a parent and replaces everything in adContainer. When
         * nativeAd is null, or binding throws, the exception is printed and the inflated, possibly
         * empty, view is still returned.
         */
        fun inflateNativeAd(context: Context, adContainer: ViewGroup, nativeAd: NativeAd?, layout: Int): NativeAdView {
            val adView = LayoutInflater.from(context)
                .inflate(layout, null) as NativeAdView
            adContainer.removeAllViews()
            adContainer.addView(adView)
            try {
                // findViewById gives null for an id a layout lacks, which leaves that asset
                // unbound. Price, store and advertiser views are never assigned here, so
                // populateNativeAd finds them null and skips them in these layouts.
                adView.setMediaView(adView.findViewById(R.id.ad_media))
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
                adView.setBodyView(adView.findViewById(R.id.ad_body))
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
                adView.setIconView(adView.findViewById(R.id.ad_logo))
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
                nativeAd?.apply {
                    populateNativeAd(adView, this)
                    return adView
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return adView
        }

        /**
         * A null view or a non-TextView is ignored; a Button passes because it is a TextView. Null
         * text makes the view INVISIBLE, so it keeps its layout space, and clears its text.
         */
        fun setTextOrHide(view: View?, text: String?) {
            if (view is TextView) {
                view.visibility = if (text != null) View.VISIBLE else View.INVISIBLE
                view.text = text
            }
        }
    }

    /**
     * Every path ends with reloadAd on a non-null container, whether the show succeeded or failed.
     * On success it may also start the next load.
     */
    override fun show(adRequest: AdRequest) {
        val startTime = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobNative show start")

        adShowedListener = adRequest.adShowedListener
        val container = adRequest.view
        val context = adRequest.context
        // If checkIndexShow still passes, the failure is reported as SHOW_ERROR because the ad
        // itself is unavailable. Otherwise it is reported as REJECT_BY_FREQUENCY.
        if (!isAllowShow() || !isReady()) {
            container?.removeAllViews()
            callWhenError(
                adShowedListener, if (checkIndexShow()) ErrorCode.SHOW_ERROR
                else ErrorCode.REJECT_BY_FREQUENCY
            )
        } else {
            if (container == null) {
                // A missing container goes straight to the listener rather than through
                // callWhenError.
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            } else {
                val nativeAd = nativeAd // để tránh smart cast issue
                if (nativeAd == null) {
                    callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
                } else {
                    // Any size other than Medium, Big, Full or Custom falls back to the small
                    // layout.
                    val typeAd = Utils.getNativeSize(adRequest)
                    var adView = when (typeAd) {
                        NativeAdRequest.Type.Medium -> inflateNativeAd(
                            context,
                            container, nativeAd, R.layout.weldero_admob_native_medium
                        )

                        NativeAdRequest.Type.Big -> {
                            inflateNativeAd(context, container, nativeAd, R.layout.weldero_admob_native_big)
                        }

                        NativeAdRequest.Type.Full -> {
                            inflateNativeAd(
                                context, container, nativeAd,
                                R.layout.weldero_admob_native_full
                            )
                        }

                        NativeAdRequest.Type.Custom -> {
                            // Custom needs a NativeAdRequest with a binder. Otherwise it falls
                            // back to the small layout.
                            if (adRequest is NativeAdRequest && adRequest.nativeAdViewBinder != null) {
                                val binder = adRequest.nativeAdViewBinder!!
                                // Inflate the NativeAdView wrapper, then the caller's layout into it
                                val adView = LayoutInflater.from(context)
                                    .inflate(R.layout.weldero_admob_native_custom, null) as NativeAdView

                                // The caller's layout is attached into the wrapper, so every
                                // binder id below is looked up inside adView.
                                LayoutInflater.from(context)
                                    .inflate(binder.layoutId, adView, true)
                                // Put a MediaView into the caller's media container
                                val mediaContainer = adView.findViewById<ViewGroup>(
                                    binder.mediaContentViewGroupId
                                )
                                // If the binder's media container id is not found, no MediaView is
                                // created and the ad renders without media.
                                if (mediaContainer != null) {
                                    mediaContainer.removeAllViews()

                                    val mediaView = MediaView(context)
                                    mediaView.layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )

                                    adView.mediaView = mediaView
                                    mediaContainer.addView(mediaView)
                                }

                                // Binder ids that are not found yield null views, and
                                // populateNativeAd skips them. Star rating, price and store are
                                // not bound in custom layouts.
                                adView.headlineView = adView.findViewById(binder.titleTextViewId)
                                adView.bodyView = adView.findViewById(binder.bodyTextViewId)
                                adView.callToActionView =
                                    adView.findViewById(binder.callToActionButtonId)
                                adView.iconView = adView.findViewById(binder.iconImageViewId)
                                adView.advertiserView =
                                    adView.findViewById(binder.advertiserTextViewId)
                                // The container is replaced only after all views are assigned. The
                                // ad is then bound with populateNativeAd.
                                container.removeAllViews()
                                container.addView(adView)
                                populateNativeAd(adView, nativeAd)
                                adView
                            } else {
                                inflateNativeAd(
                                    context,
                                    container, nativeAd, R.layout.weldero_admob_native_small
                                )
                            }
                        }

                        else -> inflateNativeAd(
                            context,
                            container, nativeAd, R.layout.weldero_admob_native_small
                        )
                    }

                    // The CTA color and background apply only to the bundled layouts, and -1 means
                    // unset. The color tints the CTA button and the tv_ads label when each exists.
                    if (Utils.getNativeSize(adRequest) != NativeAdRequest.Type.Custom) {
                        if (Utils.getColorCTA(adRequest) != -1) {
                            val callToActionButton =
                                adView.findViewById<Button>(R.id.ad_call_to_action)
                            callToActionButton?.setBackgroundTintList(
                                ColorStateList.valueOf(
                                    Utils.getColorCTA(
                                        adRequest
                                    )
                                )
                            )
                            val tv_ads = adView.findViewById<TextView>(R.id.tv_ads)
                            tv_ads?.setBackgroundTintList(
                                ColorStateList.valueOf(
                                    Utils.getColorCTA(
                                        adRequest
                                    )
                                )
                            )
                        }
                        if (Utils.getBackgroundResource(adRequest) != -1) {
                            adView.setBackgroundResource(
                                Utils.getBackgroundResource(
                                    adRequest
                                )
                            )
                        }
                    }
                    // This bookkeeping runs only after a successful render.
                    setLastShowTime(System.currentTimeMillis())
                    updateWhenAdShowed(adRequest)
                    addDebugView(adRequest.context, container)
                    LogUtils.d("[Perf] AdmobNative show completed in ${System.currentTimeMillis() - startTime} ms")
                    // The next load uses a request built from the context alone. The cache
                    // listener gets the extra true flag only when that load is started.
                    if (adRequest.isAllowLoadNext) {
                        load(AdRequest(AdRequest.Builder(context)))
                        cacheListener?.onCacheChange(null, true)
                    } else {
                        cacheListener?.onCacheChange(null)
                    }
                }
            }
        }

        container?.let {
            // reloadAd runs for any non-null container, after success and after failure alike.
            reloadAd(it, adRequest)
        }
    }

    /**
     * A frequency rejection skips everything. An ad that is already ready is reported through
     * updateWhenAdReady without a new request. Otherwise a placeholder is shown and a new request
     * starts.
     */
    override fun loadAndShow(showOnLoad: Boolean, adRequest: AdRequest) {
        val startTime = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobNative loadAndShow start")

        if (checkIndexShow()) {
            val container = adRequest.view
            val context = adRequest.context
            if (isReady()) {
                updateWhenAdReady(showOnLoad, adRequest, false)
            } else {
                // The placeholder matches the requested size. Custom uses the binder's loadingView
                // only when one is provided, and otherwise shows nothing.
                container?.let {
                    val typeAd = Utils.getNativeSize(adRequest)
                    when (typeAd) {
                        NativeAdRequest.Type.Medium -> loadShimmerNative(
                            context,
                            container, R.layout.weldero_shimmer_native_medium, Utils.getColorCTA(adRequest),
                            Utils.getBackgroundResource(adRequest)
                        )

                        NativeAdRequest.Type.Big -> loadShimmerNative(
                            context,
                            container, R.layout.weldero_shimmer_native_big, Utils.getColorCTA(adRequest),
                            Utils.getBackgroundResource(adRequest)
                        )

                        NativeAdRequest.Type.Full -> loadShimmerNative(
                            context,
                            container, R.layout.weldero_shimmer_native_full, Utils.getColorCTA(adRequest),
                            Utils.getBackgroundResource(adRequest)
                        )

                        NativeAdRequest.Type.Custom -> {
                            (adRequest as? NativeAdRequest)?.nativeAdViewBinder?.let { binder ->
                                binder.loadingView?.let { loadingView ->
                                    loadLoadingView(loadingView, container)
                                }
                            }
                        }

                        else -> loadShimmerNative(
                            context,
                            container, R.layout.weldero_shimmer_native_small, Utils.getColorCTA(adRequest),
                            Utils.getBackgroundResource(adRequest)
                        )
                    }
                }

                // Video assets start muted.
                var videoOptions = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()

                var adOptions = NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build()

                // Debug builds load a fixed ad unit instead of adCode.
                val adId = if (LogUtils.isDebug()) {
                    "ca-app-pub-3940256099942544/2247696110"
                } else {
                    adCode
                }
                // forNativeAd stores the ad, and the listener drives the base callbacks. Both
                // share startTime for the timing logs.
                val adLoader = AdLoader.Builder(context, adId)
                    .forNativeAd { ad ->
                        onNativeAdLoaded(startTime, this, ad)
                    }
                    .withAdListener(AdmobNativeListener(this, startTime, adRequest, showOnLoad))
                    .withNativeAdOptions(adOptions)
                    .build()
                // The Prebid path needs both isPrebid and a partner unit code. With isPrebid true
                // but no code, the ad loads directly.
                if (isPrebid() && prebidConfig?.partnerUnitIdBidderCode != null) {
                    val adUnit: CustomNativeAdUnit?
                    var code = prebidConfig.partnerUnitIdBidderCode
                    // The test flag replaces the configured unit code.
                    if (LogUtils.isNativePrebidTest()) {
                        // Prebid demo config ID
                        code = "prebid-demo-banner-native-styles"
                    }
                    // The tracker both receives the ad events and supplies the native assets of
                    // this unit.
                    adUnit = CustomNativeAdUnit(code, tracker)
                    tracker.addNativeAssets(adUnit)

                    // The bids are handed to PrebidNativeAdapter through the network extras bundle
                    val extras = Bundle()
                    val gamRequest = AdmobAdRequest.Builder()
                        .addNetworkExtrasBundle(PrebidNativeAdapter::class.java, extras).build()
                    // Load the ad once demand has been fetched
                    adUnit.fetchDemand(
                        extras
                    ) { resultCode ->
                        loadAdAfterDemand(adLoader, gamRequest, resultCode)
                    }
                } else {
                    // The direct path asks for exactly one ad.
                    var request = AdmobAdRequest.Builder().build()
                    adLoader.loadAds(request, 1)
                }
                // Pa_Requests is counted only when isPrebid is false, including the direct load
                // above.
                if (!isPrebid()) {
                    updateReportNet(Metrics.Pa_Requests)
                }
            }
        } else {
            // Nothing is loaded when the frequency check rejects the request.
            updateWhenAdRejectFrequency(adRequest)
        }
    }
}
