/*
 * Fills an inflated full-screen native layout from one of two ad objects and exposes the result as
 * adView. The caller must set nativeAd before render, which inflates a fresh layout, looks up its
 * headline, body, icon, call-to-action, media and logo views, and branches on the ad's runtime
 * type. A Prebid native ad gets its images through ImageLoader and registers its views with an
 * event forwarder for owner. Anything else is treated as a Google Mobile Ads NativeAd and, when
 * the layout root is a NativeAdView, is bound to that root last.
 */
package ads

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.tasks.ImageLoader
import io.weldero.mobile.core.utils.Utils
import org.prebid.mobile.PrebidNativeAd

internal class NativeAdRenderer(
    private val owner: PrebidNativeInterstitialAd?,
    private val context: Context
) {
    /**
     * Either a PrebidNativeAd or a NativeAd; reading it in render before assignment throws, and
     * any other type fails the NativeAd cast in the else branch.
     */
    lateinit var nativeAd: Any
    /**
     * Replaced by a newly inflated root on each render call, so views from an earlier call are not
     * reused.
     */
    var adView: ViewGroup? = null
        private set

    fun render(request: AdRequest) {
        // Inflated with no parent, so the root's own layout attributes are not applied until a
        // caller attaches it.
        val layout = LayoutInflater.from(context).inflate(R.layout.weldero_ortb_native_full, null)
        val logoContainer: RelativeLayout = layout.findViewById(R.id.ad_logo)
        val headline: TextView = layout.findViewById(R.id.ad_headline)
        val body: TextView = layout.findViewById(R.id.ad_body)
        val icon: ImageView = layout.findViewById(R.id.ad_icon)
        val callToAction: TextView = layout.findViewById(R.id.ad_call_to_action)
        val mediaContainer: ViewGroup = layout.findViewById(R.id.ad_media)
        adView = layout as ViewGroup

        if (nativeAd is PrebidNativeAd) {
            val prebidNativeAd = nativeAd as PrebidNativeAd

            headline.text = prebidNativeAd.title
            body.text = prebidNativeAd.description

            val logoTextView = TextView(context).apply {
                text = prebidNativeAd.sponsoredBy
                textSize = 8f
                val ctaColor = Utils.getColorCTA(request)
                // A color of -1 is skipped, so the label keeps its default background; any other
                // value tints it.
                if (ctaColor != -1) {
                    backgroundTintList = ColorStateList.valueOf(ctaColor)
                }
            }
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            // The sponsor label sits in the top-end corner of the logo container, which is the
            // left side in right-to-left layouts.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            logoContainer.addView(logoTextView, layoutParams)

            // Icon and main image are requested by URL through separate ImageLoader instances,
            // each bound to its own target view.
            val localAdImage = ImageLoader(icon)
            localAdImage.execute(prebidNativeAd.iconUrl)
            callToAction.text = prebidNativeAd.callToAction

            val imageView = ImageView(context).apply {
                this.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            mediaContainer.addView(imageView)
            val image = ImageLoader(imageView)
            image.execute(prebidNativeAd.imageUrl)

            // The listed views are registered with the Prebid ad, and its events go through the
            // forwarder to owner, which may be null.
            adView?.apply {
                prebidNativeAd.registerView(
                    this,
                    listOf(
                        icon,
                        callToAction,
                        headline,
                        body,
                        mediaContainer
                    ), PrebidNativeEventForwarder(owner)
                )
            }
        } else {
            val subjectNativeAd = nativeAd as NativeAd
            // The NativeAdView wiring runs only when the inflated root is a NativeAdView;
            // otherwise the texts are still set but nothing is bound.
            val subjectNCV = adView as? NativeAdView
            subjectNCV?.apply {
                callToActionView = callToAction
                callToAction.text = subjectNativeAd.callToAction
            }

            headline.text = subjectNativeAd.headline
            body.text = subjectNativeAd.body

            val logoTextView = TextView(context).apply {
                text = subjectNativeAd.advertiser
                textSize = 8f
                val ctaColor = Utils.getColorCTA(request)
                if (ctaColor != -1) {
                    backgroundTintList = ColorStateList.valueOf(ctaColor)
                }
            }
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            logoContainer.addView(logoTextView, layoutParams)

            // A missing icon leaves the icon view as the layout defines it.
            subjectNativeAd.icon?.let {
                icon.setImageDrawable(it.drawable)
            }
            callToAction.text = subjectNativeAd.callToAction

            val mediaContent = subjectNativeAd.mediaContent
            // Video content gets a MediaView; with no media content or no video, a center-cropped
            // ImageView shows the main image if one exists.
            if (mediaContent != null && mediaContent.hasVideoContent()) {
                val mediaView = MediaView(context).apply {
                    this.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                mediaContainer.addView(mediaView)
                mediaView.setMediaContent(subjectNativeAd.mediaContent)
            } else {
                val imageView = ImageView(context).apply {
                    this.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                mediaContainer.addView(imageView)

                val images = subjectNativeAd.mediaContent?.mainImage
                images?.let {
                    imageView.setImageDrawable(it)
                }
            }

            // setNativeAd runs after every asset view is filled and the call-to-action view is
            // assigned, so the NativeAdView binds the finished layout.
            val nativeAdView = adView as? NativeAdView
            nativeAdView?.setNativeAd(subjectNativeAd)
        }
    }
}
