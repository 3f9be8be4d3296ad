/*
 * Loads and shows a Prebid native ad inside a caller's view. loadAndShow puts a placeholder in the
 * view, creates a CustomNativeAdUnit tied to eventTracker and a NativeAdBinder, then takes one of
 * two paths. It either fetches Prebid demand into a GAM request and loads it with an AdLoader, or
 * fetches demand alone and builds a PrebidNativeAd from the returned cache id; both paths inflate
 * the binder and call updateWhenAdLoaded. show moves the binder's container into the view, styles
 * it, records earnings and may start the next load. The mapping at the end turns whichever ad was
 * loaded, GAM first, into one neutral model.
 */
package ads

import admodel.PrebidMethod
import android.content.res.ColorStateList
import android.widget.Button
import android.widget.TextView
import app.ads.config.PrebidBidder
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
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
import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.PrebidNativeAd
import org.prebid.mobile.ResultCode
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.eventhandlers.AdEvent

/**
 * All constructor values go unchanged to BaseNativeAd. config may be null, and then every load
 * fails at once.
 */
class PrebidInlineNativeAd(
    id: String, adCode: String, appKeyId: String, timeDelay: Long,
    timeOut: Long, maxShow: Long, val config: PrebidConfig?
) : BaseNativeAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Set to a new binder on each load that is not served from a ready ad, and replaced again when
     * a Prebid-rendered fetch succeeds; null after destroy.
     */
    var adHolder: NativeAdBinder? = null
    /**
     * Only the latest unit is held; it is assigned on every load that creates one.
     */
    private var prebidAdUnit: CustomNativeAdUnit? = null
    /**
     * Set only by the GAM path's native ad callback. A non-null value makes the mapping use it
     * instead of the binder's ad.
     */
    private var gamAd: com.google.android.gms.ads.nativead.NativeAd? = null

    /**
     * Bid events are keyed by the mediation partner unit id when the config has one, otherwise by
     * this adapter's id.
     */
    internal val eventTracker: PrebidBidder = PrebidBidder(config?.partnerUnitIdMediation ?: id, config)

    override fun show(request: AdRequest) {
        val context = request.context
        val view = request.view
        val listener = request.adShowedListener

        adShowedListener = listener
        LogUtils.d("isAllowShow() : ${isAllowShow()}")
        LogUtils.d("isReady() : ${isReady()}")
        if (isAllowShow() && isReady()) {
            // With no view, the error goes straight to the listener as NO_VIEW_TO_ATTACH rather
            // than through callWhenError.
            if (view != null) {
                val adContainer = adHolder?.adContainer
                if (adContainer != null) {
                    // Everything already in the view is removed, so the ad container is its only
                    // child.
                    view.removeAllViews()
                    view.addView(adContainer)
                    // Custom layouts are left as the caller built them. -1 means no CTA color or
                    // background was given.
                    if (Utils.getNativeSize(request) != NativeAdRequest.Type.Custom) {
                        // The same CTA color tints both the call-to-action button and the tv_ads
                        // label; either one is skipped when the layout lacks it.
                        if (Utils.getColorCTA(request) != -1) {
                            adContainer.findViewById<Button>(R.id.ad_call_to_action)?.backgroundTintList =
                                ColorStateList.valueOf(Utils.getColorCTA(request))
                            adContainer.findViewById<TextView?>(R.id.tv_ads)?.backgroundTintList =
                                ColorStateList.valueOf(Utils.getColorCTA(request))
                        }
                        // Example: a request whose background resource is -1 keeps the layout's
                        // own background.
                        if (Utils.getBackgroundResource(request) != -1) {
                            adContainer.setBackgroundResource(
                                Utils.getBackgroundResource(
                                    request
                                )
                            )
                        }
                    }
                    // The show time is recorded before updateWhenAdShowed runs.
                    super.setLastShowTime(System.currentTimeMillis())
                    addDebugView(context, view)
                    // updateWhenAdShowed runs before earnings are reported and before any next
                    // load starts.
                    updateWhenAdShowed(request)
                    // With no ad server, there is no paid event, so earnings come from the winning
                    // bid price, taken as USD.
                    if (eventTracker.noAdServer)
                        // Example: a winning bid price of 0.8 is reported as an earning of 0.8
                        // USD.
                        updateReportNet(
                            Metrics.Est_Earning,
                            Earning(eventTracker.winBidPrice, "USD")
                        )
                    if (request.isAllowLoadNext) {
                        // The follow-up request carries only the context, so the next load has no
                        // view to put a placeholder in.
                        load(AdRequest(AdRequest.Builder(context)))
                        // The second argument is true only when a follow-up load was started.
                        cacheListener?.onCacheChange(null, true)
                    } else {
                        cacheListener?.onCacheChange(null)
                    }
                } else callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            } else adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
        } else {
            // Clears any stale ad from the view. The error is SHOW_ERROR when the frequency index
            // still allows a show, otherwise REJECT_BY_FREQUENCY.
            view?.removeAllViews()
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
        // Runs for every request that has a view, whether the show succeeded or failed.
        view?.let { reloadAd(it, request) }
    }

    override fun loadAndShow(isShowAdWhenLoaded: Boolean, request: AdRequest) {
        LogUtils.d("call loadAndShow ${checkIndexShow()}")
        // The frequency check comes first; a rejected call neither shows a placeholder nor creates
        // a unit.
        if (checkIndexShow()) {
            val container = request.view
            val context = request.context
            LogUtils.d("call loadAndShow ${isReady()}()}")
            // A ready ad is handed on without touching the view or fetching again.
            if (isReady()) {
                super.updateWhenAdReady(isShowAdWhenLoaded, request, false)
            } else {
                // Without a container view no placeholder is shown, but the load still proceeds.
                container?.let {
                    // A placeholder appears while loading. Unrecognized sizes use the small
                    // layout, and Custom uses the caller's loading view only if one was set.
                    when (Utils.getNativeSize(request)) {
                        // Medium and Big use their own shimmer layouts; each shimmer gets the
                        // request's CTA color and background.
                        NativeAdRequest.Type.Medium -> loadShimmerNative(
                            context,
                            it,
                            R.layout.weldero_shimmer_native_medium,
                            Utils.getColorCTA(request),
                            Utils.getBackgroundResource(request)
                        )
                        NativeAdRequest.Type.Big -> loadShimmerNative(
                            context,
                            it,
                            R.layout.weldero_shimmer_native_big,
                            Utils.getColorCTA(request),
                            Utils.getBackgroundResource(request)
                        )
                        NativeAdRequest.Type.Custom -> {
                            (request as? NativeAdRequest)?.nativeAdViewBinder?.loadingView?.let { loadingView ->
                                loadLoadingView(loadingView, it)
                            }
                        }
                        else -> loadShimmerNative(
                            context,
                            it,
                            R.layout.weldero_shimmer_native_small,
                            Utils.getColorCTA(request),
                            Utils.getBackgroundResource(request)
                        )
                    }
                }
                // Without a Prebid config there is nothing to request, so the load fails at once.
                config?.let { prebidConfig ->
                    val adId = if (LogUtils.isNativePrebidTest) {
                        "prebid-demo-banner-native-styles"
                    } else {
                        adCode
                    }
                    // The unit uses adCode, or a fixed demo id when the native test flag is on. It
                    // reports bid events to eventTracker, which then declares the native assets to
                    // request.
                    val mAdUnit = CustomNativeAdUnit(adId, eventTracker)
                    eventTracker.addNativeAssets(mAdUnit)
                    // The binder is created before demand returns; isReady() stays false until an
                    // ad is loaded into it.
                    adHolder = NativeAdBinder(this, request.context)

                    LogUtils.d("call fetchDemand nativeAdView ${adHolder}")
                    when {
                        // GAM rendering needs a bidder code, a custom format id and
                        // GAM_PREBID_RENDERING together. If any is missing, the Prebid-rendered
                        // path below is used.
                        prebidConfig.partnerUnitIdBidderCode != null && prebidConfig.customFormatId != null && config?.prebidMethod == PrebidMethod.GAM_PREBID_RENDERING -> {
                            val adManagerRequest = AdManagerAdRequest.Builder().build()
                            // The AdLoader is keyed by the bidder code unit id, not by adCode.
                            val builder = AdLoader.Builder(
                                request.context, prebidConfig.partnerUnitIdBidderCode
                            ).forNativeAd { nativeAd ->
                                gamAd = nativeAd
                                adHolder?.nativeAd = nativeAd
                                // GAM reports revenue in micros, so dividing by 1,000,000 turns
                                // 250,000 into 0.25 in adValue's currency.
                                gamAd?.setOnPaidEventListener { adValue ->
                                    updateReportNet(
                                        Metrics.Est_Earning,
                                        Earning(
                                            Utils.toUnit(adValue.valueMicros) / 1000000.0,
                                            adValue.currencyCode
                                        )
                                    )
                                }
                                eventTracker.onAdEvent(AdEvent.LOADED)
                                adHolder?.inflateAd(request)
                                updateWhenAdLoaded(isShowAdWhenLoaded, request)
                            }.forCustomFormatAd(prebidConfig.customFormatId, { customFormatAd ->
                                AdViewUtils.findNative(
                                    customFormatAd, PrebidNativeLoadListener(
                                        this,
                                        request,
                                        isShowAdWhenLoaded
                                    )
                                )
                            }, { _, _ -> }).withAdListener(AdEventListener(this, request))
                            // A custom-format response goes to AdViewUtils.findNative, with
                            // PrebidNativeLoadListener receiving the outcome for this request and
                            // show flag. The custom-format click callback does nothing, and
                            // AdEventListener receives the loader's ad events.
                            val adLoader = builder.build()
                            // The GAM loader only runs once Prebid demand has been fetched into the same request
                            mAdUnit.fetchDemand(adManagerRequest) { resultCode ->
                                adLoader.loadAd(adManagerRequest)
                            }
                        }
                        else -> {
                            // No ad server request is passed here; the outcome arrives only as the
                            // result code and the cacheId read below.
                            mAdUnit.fetchDemand(null) { resultCode ->
                                try {
                                    if (resultCode == ResultCode.SUCCESS) {
                                        val cacheId = mAdUnit.b
                                        LogUtils.d("nativeCacheId $cacheId")
                                        // A null or blank cache id counts as no fill, even when
                                        // the result code is SUCCESS.
                                        if (cacheId != null && cacheId.isNotBlank()) {
                                            // PrebidNativeAd.create turns the cache id into the ad
                                            // object that the binder inflates and the mapping
                                            // reads.
                                            val ad = PrebidNativeAd.create(cacheId)
                                            LogUtils.d("ad : $ad")
                                            // On success this binder replaces the one created
                                            // before the fetch.
                                            adHolder = NativeAdBinder(this, request.context)
                                            adHolder?.nativeAd = ad
                                            // This path signals APP_EVENT_RECEIVED to
                                            // eventTracker, while the GAM path signals LOADED.
                                            eventTracker.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
                                            adHolder?.inflateAd(request)
                                            // Load success is reported only after the binder has
                                            // inflated the ad for this request.
                                            updateWhenAdLoaded(
                                                isShowAdWhenLoaded,
                                                request
                                            )
                                        } else
                                            updateWhenAdLoadFailed(request)
                                    } else updateWhenAdLoadFailed(request)
                                } catch (e: Exception) {
                                    // Any exception while building or inflating the ad becomes a
                                    // load failure, so nothing is thrown out of the demand
                                    // callback.
                                    updateWhenAdLoadFailed(request)
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Kept so destroy() can release it. It is assigned right away, before any
                    // demand callback runs.
                    prebidAdUnit = mAdUnit
                } ?: updateWhenAdLoadFailed(request)
            }
        } else {
            LogUtils.d("call updateWhenAdRejectFrequency")
            updateWhenAdRejectFrequency(request)
        }
    }

    override fun isReady(): Boolean {
        // destroy() clears adHolder, so a destroyed adapter is never ready; a pending, failed or
        // shown load is not ready either.
        return adHolder != null && isLoaded()
    }

    /**
     * Reports the bidder code held by eventTracker.
     */
    override fun getPartnerId(): String {
        return eventTracker.bidderCode
    }

    override fun isPrebid(): Boolean {
        return true
    }

    override fun destroy() {
        super.destroy()
        LogUtils.d("call destroy native")
        // The ad unit is released before the binder is dropped and the GAM ad destroyed, and bid
        // state is reset last.
        prebidAdUnit?.destroy()
        adHolder = null
        gamAd?.destroy()
        eventTracker.reset()
    }

    /**
     * Returns null when there is neither a GAM ad nor a PrebidNativeAd in the binder, for example
     * before any load.
     */
    override fun toWeldeRoNativeAd(): WeldeRoNativeAd? {
        // A GAM-rendered ad takes precedence; the Prebid ad held by the binder is used only when
        // there is none.
        gamAd?.let { ad ->

            val icon = ad.icon?.let { sIcon ->
                WeldeRoNativeAd.Image(
                    sIcon.drawable,
                    sIcon.uri,
                    scale = sIcon.scale
                )
            }

            // A null image list becomes empty, so images is never null.
            val images = ad.images.orEmpty().map { image ->
                WeldeRoNativeAd.Image(
                    image.drawable,
                    image.uri,
                    scale = image.scale
                )
            }

            // Uses the media content's main image, falling back to the first listed image.
            val mainImage = ad.mediaContent?.mainImage?.let { main ->
                WeldeRoNativeAd.Image(
                    drawable = main
                )
            } ?: images.firstOrNull()

            // hasVideo is false when there is no media content; every other field is copied as the
            // GAM ad holds it.
            return WeldeRoNativeAd(
                source = WeldeRoNativeAd.Source.PREBID,
                headline = ad.headline,
                body = ad.body,
                callToAction = ad.callToAction,
                advertiser = ad.advertiser,
                price = ad.price,
                store = ad.store,
                starRating = ad.starRating,
                iconImage = icon,
                mainImage = mainImage,
                images = images,
                mediaAspectRatio = ad.mediaContent?.aspectRatio,
                hasVideo = ad.mediaContent?.hasVideoContent() == true,
                underlying = ad
            )
        }

        // If the binder's ad was never assigned, reading it throws, and that is treated as having
        // no ad.
        val anyAd = (try {
            adHolder?.nativeAd
        } catch (e: UninitializedPropertyAccessException) {
            null
        }) as? PrebidNativeAd
            ?: return null

        // The icon falls back to the first image and the main image to the second. With a single
        // image, the icon uses it and the main image stays null.
        val iconUrl =
            anyAd.iconUrl.takeIf { it.isNotBlank() }
                ?: anyAd.images.firstOrNull()?.url

        // Example: with a blank icon URL and images [A, B], the icon is A; with a blank image URL
        // as well, the main image is B.
        val icon = iconUrl?.let {
            WeldeRoNativeAd.Image(
                url = it
            )
        }

        val mainUrl =
            anyAd.imageUrl.takeIf { it.isNotBlank() }
                ?: anyAd.images.getOrNull(1)?.url

        val mainImage = mainUrl?.let {
            WeldeRoNativeAd.Image(
                url = it
            )
        }

        // Without a description, the longest data asset serves as the body. The call to action
        // defaults to "OPEN".
        val bodyText = anyAd.description.takeIf { it.isNotBlank() }
            ?: anyAd.dataList.maxByOrNull { it.value.length }?.value
        // Example for the body: with no description, data values "Buy" and "Free shipping" give
        // "Free shipping"; with no data assets either, the body is null.
        val cta = anyAd.callToAction.takeIf { it.isNotBlank() } ?: "OPEN"

        // Images with a null or blank URL are dropped.
        val imageList = anyAd.images.mapNotNull { img ->
            img.url?.takeIf { it.isNotBlank() }?.let { url ->
                WeldeRoNativeAd.Image(url = url)
            }
        }

        // Only the text fields, icon, main image and image list are filled here; price, store,
        // rating, aspect ratio and video flag keep the model's defaults.
        return WeldeRoNativeAd(
            source = WeldeRoNativeAd.Source.PREBID,
            headline = anyAd.title,
            body = bodyText,
            callToAction = cta,
            advertiser = anyAd.sponsoredBy,
            iconImage = icon,
            mainImage = mainImage,
            images = imageList,
            underlying = anyAd
        )
    }

    /**
     * The reported class name comes from Utils.changeClass with a fixed label.
     */
    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("PrebidNative")
    }
}
