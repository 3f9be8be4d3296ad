/*
 * Builds the view of a direct ad and fills it from the AdContent the renderer was created with.
 * render inflates the layout, sends a click anywhere on it to the ad's url, and stores the view in
 * adView before calling bindContent, which needs adView to find the WebView. bindContent picks one
 * filling: HTML in a WebView, a VAST video through the IMA SDK, another video through
 * VideoPlayerContainer, or a still image. The IMA player joins the layout only later, once its ad
 * has loaded.
 */
package ad.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdPlayerView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdContentType
import io.weldero.mobile.core.models.AdData
import io.weldero.mobile.core.tasks.ImageLoader
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.core.utils.VideoPlayerContainer

class DirectAdRenderer(val adContent: AdContent) {
    /**
     * Null until render runs; then holds the inflated root, which bindContent searches for the
     * WebView.
     */
    var adView: ViewGroup? = null
    var hideCallback: AdHideCallback? = null
    /**
     * Read from adContent.data on first use and kept after that.
     */
    private val adData: AdData by lazy {
        adContent.data
    }
    private val imaFactory: ImaSdkFactory by lazy {
        ImaSdkFactory.getInstance()
    }

    /**
     * Inflates the full-ad layout with no parent, so the caller must attach adView to its own
     * container. Returns whether the ad was rendered.
     */
    fun render(context: Context, vastCompleted: Boolean): Boolean {
        val inflater = LayoutInflater.from(context)
        val customView: ViewGroup = inflater.inflate(
            R.layout.weldero_direct_full_ad, null
        ) as ViewGroup
        val titleView: TextView = customView.findViewById(R.id.ad_body)
        val logo: ImageView = customView.findViewById(R.id.ad_logo)
        val adVideo: ViewGroup = customView.findViewById(R.id.ad_video)

        customView.setOnClickListener {
            Utils.openUrl(context, adData.url)
        }
        // Must be set before bindContent, since its HTML branch finds the WebView through adView;
        // with adView still null no HTML would load.
        adView = customView
        bindContent(context, titleView, logo, adVideo, vastCompleted)
        // No path in render returns false, so a caller gets true whenever render completes.
        return true
    }

    fun bindContent(
        context: Context,
        txtTitle: TextView,
        imgLogo: ImageView,
        adVideo: ViewGroup,
        vastCompleted: Boolean
    ) {
        val type = adContent.type
        // The stored type is lowercased before matching; HTML ads bind no title, logo, video or
        // image.
        if (type.lowercase() == AdContentType.HTML.nameType) {
            val webView: WebView? = this.adView?.findViewById(R.id.web)
            webView?.visibility = View.VISIBLE
            adContent.data.html?.let { html ->
                webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        } else {
            txtTitle.text = adData.title
            ImageLoader(imgLogo).execute(adData.logo)
            val video = adData.video
            // A set vastCompleted skips the video and falls through to the image branch, even when
            // the ad has a video.
            if (video != null && !vastCompleted) {
                when (video.format.lowercase()) {
                    "vast" -> {
                        // Shadows the property: this string is either a VAST tag URL or the VAST
                        // response itself, as decided further down.
                        val adContent = video.vastContent
                        val videoPlayer = AdPlayerView(context)
                        videoPlayer.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        val containerAd = videoPlayer.containerAd
                        val adDisplayContainer =
                            ImaSdkFactory.createAdDisplayContainer(containerAd, videoPlayer)
                        val imaSettings = imaFactory.createImaSdkSettings()
                        val adsLoader =
                            imaFactory.createAdsLoader(context, imaSettings, adDisplayContainer)
                        // Runs when the loader returns an AdsManager: it is initialised, any ad
                        // error discards the ad break, and the player is added to adVideo and
                        // started only on the LOADED event, so nothing shows before the ad is
                        // ready.
                        fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
                            val adsManager: AdsManager = event.adsManager
                            adsManager.init(ImaSdkFactory.getInstance().createAdsRenderingSettings())
                            adsManager.addAdErrorListener { adsManager.discardAdBreak() }
                            adsManager.addAdEventListener { event ->
                                if (event.type == AdEvent.AdEventType.LOADED) {
                                    adVideo.addView(videoPlayer)
                                    adsManager.start()
                                }
                            }
                        }
                        adsLoader.addAdsLoadedListener { event -> onAdsManagerLoaded(event) }
                        val request = imaFactory.createAdsRequest()
                        // A string URLUtil accepts as a URL is sent as the tag to fetch; anything
                        // else, such as inline VAST XML, is passed as the ads response.
                        if (URLUtil.isValidUrl(adContent)) {
                            request.adTagUrl = adContent
                        } else {
                            request.adsResponse = adContent
                        }
                        adsLoader.requestAds(request)
                    }

                    else -> {
                        // Any format other than vast, in any letter case, is played from
                        // video.url.
                        val liveVideoPlayer = VideoPlayerContainer(context, adVideo)
                        liveVideoPlayer.loadVideo(video.url)
                    }
                }
            } else {
                // Reached when there is no video or vastCompleted is set; the image fills adVideo
                // and is loaded through ImageLoader.
                val image = adData.image
                val imgAd = ImageView(context)
                val imageLayoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imgAd.layoutParams = imageLayoutParams
                adVideo.addView(imgAd)
                ImageLoader(imgAd).execute(image)
            }
        }
    }
}
