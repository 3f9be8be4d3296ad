/*
 * Fills a caller's native-ad views from one DirectNativeAd and its AdData. bindNativeViews
 * branches on the ad's content type. HTML goes only into the web view. Anything else sets the
 * texts, loads the logo and icon, wires the CTA click and, for sizes other than Small and Medium,
 * fills media with a video or an image. VAST video goes through the IMA SDK: the loader's loaded
 * callback calls onAdsManagerLoaded, which inits the manager and adds error and event listeners.
 * Only the LOADED event reaches onAddBreakStarted, which adds the player to media and starts
 * playback.
 */
package ad.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings

import app.ads.AdPlayerView

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.models.AdContentType
import io.weldero.mobile.core.models.AdData
import io.weldero.mobile.core.tasks.ImageLoader
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.core.utils.VideoPlayerContainer

import java.util.Locale

/**
 * Binds a DirectNativeAd's data into caller-supplied views. HTML content uses only the web view;
 * other content fills the text, image and media views.
 */
class DirectNativeAdView(
    val nativeAd: DirectNativeAd,
    val context: Context,
    val adData: AdData,
) {


    var adContainer: ViewGroup? = null


    fun bindNativeViews(
        logo: View?,
        title: TextView,
        body: TextView,
        icon: ImageView,
        cta: TextView,
        media: ViewGroup,
        web : WebView,
        adRequest: AdRequest,
    ) {

        // Lowercasing with Locale.ROOT keeps the type comparison independent of the device's
        // locale.
        val type = nativeAd.adsData?.type?.lowercase(Locale.ROOT)
        if (type == AdContentType.HTML.nameType) {
            // In the HTML branch, the text, image, CTA and media views are not touched at all.
            web.isVisible = true
            val html = nativeAd.adsData?.data?.html
            // With a null base URL, the page loads as about:blank. A null html leaves the web view
            // visible but empty.
            if (html != null) web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {


            // Custom layouts pass logo as a container and get a 12x12 pixel image added into it.
            // Every other type must pass an ImageView, or the cast fails.
            if (Utils.getNativeSize(adRequest) == NativeAdRequest.Type.Custom) {
                val adChoiceIcon = ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(12, 12)
                }
                (logo as ViewGroup).addView(adChoiceIcon)
                ImageLoader(adChoiceIcon).execute(adData.logo)
            } else {
                ImageLoader(logo as ImageView).execute(adData.logo)
            }

            // The texts, images and link come from the constructor's adData. nativeAd.adsData only
            // decides the HTML branch and supplies the HTML.
            title.text = adData.title
            body.text = adData.body
            ImageLoader(icon).execute(adData.icon)
            cta.text = adData.cta
            // Only the CTA is clickable, and it opens the URL captured at bind time.
            val linkAds = adData.url
            cta.setOnClickListener {
                onLinkClick(linkAds, it)
            }

            // Small and Medium leave media empty. Only the other types show video or an image.
            if (Utils.getNativeSize(adRequest) != NativeAdRequest.Type.Small
                && Utils.getNativeSize(adRequest) != NativeAdRequest.Type.Medium
            ) {

                val video = adData.video
                if (video != null) {
                    // The format is matched case-insensitively, so "VAST" and "vast" both take the
                    // IMA path.
                    if (video.format.lowercase(Locale.ROOT) == "vast") {

                        val adsResponse = video.vastContent

                        // The player is both the view group IMA draws into (containerAd) and the
                        // video player IMA drives, and it is sized to fill media.
                        val videoPlayer = AdPlayerView(context)
                        videoPlayer.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        val adDisplayContainer: AdDisplayContainer =
                            ImaSdkFactory.createAdDisplayContainer(
                                videoPlayer.containerAd,
                                videoPlayer
                            )

                        // imaSdkFactory is created on first use and then shared by every call.
                        val sdkSettings: ImaSdkSettings =
                            nativeAd.imaSdkFactory.createImaSdkSettings()
                        // Each bind creates its own settings, loader and display container; only
                        // the factory is shared.
                        val adsLoader: AdsLoader =
                            nativeAd.imaSdkFactory.createAdsLoader(
                                context,
                                sdkSettings,
                                adDisplayContainer
                            )

                        // The player is not added here. It joins media only once the manager
                        // reports LOADED.
                        adsLoader.addAdsLoadedListener {
                            onAdsManagerLoaded(videoPlayer, media, it)
                        }

                        val request: AdsRequest =
                            nativeAd.imaSdkFactory.createAdsRequest()
                        // vastContent may be either a tag URL or the VAST document itself. A valid
                        // URL is requested as a tag; anything else is sent as an inline response.
                        if (URLUtil.isValidUrl(adsResponse)) {
                            request.setAdTagUrl(adsResponse)
                        } else {
                            request.setAdsResponse(adsResponse)
                        }
                        // requestAds returns at once; the result arrives later through the loaded
                        // listener added above.
                        adsLoader.requestAds(request)
                    } else {
                        // Any non-VAST format is played straight from video.url inside media.
                        val videoPlayerContainer =
                            VideoPlayerContainer(context, media)
                        // VideoPlayerContainer is given media directly, unlike the VAST path,
                        // which adds its player only after LOADED.
                        videoPlayerContainer.loadVideo(video.url)
                    }
                } else {
                    // Without video, an image fills media instead.
                    val image = ImageView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                    // The image view is added to media first, and then its image is requested.
                    media.addView(image)
                    ImageLoader(image).execute(adData.image)
                }
            }
        }
    }

    /**
     * Called once per loaded response. It inits the manager and adds its listeners, but playback
     * is left to the LOADED event.
     */
    private fun onAdsManagerLoaded(
        videoPlayer: AdPlayerView,
        media: ViewGroup,
        adsManagerLoadedEvent: AdsManagerLoadedEvent,
    ) {

        val adsManager: AdsManager = adsManagerLoadedEvent.adsManager

        // Rendering settings come from ImaSdkFactory.getInstance() with their defaults, not from
        // nativeAd.imaSdkFactory.
        val rendering = ImaSdkFactory.getInstance().createAdsRenderingSettings()
        // init begins loading the ad; playback starts only on the LOADED event.
        adsManager.init(rendering)

        adsManager.addAdErrorListener { adErrorEvent ->
            onAdError(adsManager, adErrorEvent)
        }

        adsManager.addAdEventListener { adEvent ->
            onAdEvent(videoPlayer, media, adsManager, adEvent)
        }
    }

    /**
     * The error details in adErrorEvent are not read; every error is handled the same way.
     */
    private fun onAdError(adsManager: AdsManager, adErrorEvent: AdErrorEvent) {
        // On any error the ad break is discarded. Media is left as it is.
        adsManager.discardAdBreak()
    }

    private fun onAdEvent(
        videoPlayer: AdPlayerView,
        media: ViewGroup,
        adManager: AdsManager,
        adEvent: AdEvent,
    ) {
        // Only LOADED is acted on; every other event is ignored.
        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                onAddBreakStarted(videoPlayer, media, adManager)
                return
            }
            else -> {
                return
            }
        }
    }

    private fun onAddBreakStarted(
        videoPlayer: AdPlayerView,
        media: ViewGroup,
        adManager: AdsManager,
    ) {
        // Attaching the player this late means a load that never reaches LOADED leaves media
        // empty.
        media.addView(videoPlayer)
        // start is called only after addView, so playback begins with the player already inside
        // media.
        adManager.start()
    }


    /**
     * Opens the URL through Utils.openUrl with this class's context.
     */
    private fun onLinkClick(url: String, view: View) {
        Utils.openUrl(context, url)
    }
}
