/*
 * Builds the on-screen view for a loaded native ad, which may be either a Prebid ad object or a
 * Google ad object. inflateAd picks a layout from the request's native size and stores its root in
 * adContainer. It then passes the child views it finds to populateViews, which fills them from
 * nativeAd and registers them for click handling. nativeAd must be assigned before inflateAd runs,
 * because populateViews reads it to choose the Prebid branch or the Google branch. Each call
 * inflates a new container, so adContainer always refers to the most recent one.
 */
package ads

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.tasks.ImageLoader
import io.weldero.mobile.core.utils.Utils
import org.prebid.mobile.PrebidNativeAd

class NativeAdBinder(val owner: PrebidInlineNativeAd, val context: Context) {

    /**
     * Holds either a PrebidNativeAd or a Google NativeAd. populateViews treats anything that is
     * not a PrebidNativeAd as a NativeAd, so any other type throws ClassCastException. Reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var nativeAd: Any
    /**
     * Root of the last inflated layout. It is assigned before populateViews runs, and
     * populateViews uses it for Prebid view registration and for the NativeAdView checks in the
     * Google branch.
     */
    var adContainer: ViewGroup? = null

    fun inflateAd(request: AdRequest) {
        val nativeSize = Utils.getNativeSize(request)
        val adLayout: Int

        // The publisher's own layout is used only when the size resolves to Custom and the request
        // carries a view binder. A Custom size without a binder falls through to the small layout
        // below.
        if (nativeSize == NativeAdRequest.Type.Custom && (request as NativeAdRequest).nativeAdViewBinder != null) {
            val mainContainer =
                LayoutInflater.from(context).inflate(R.layout.weldero_ortb_native_custom, null) as FrameLayout
            // The publisher layout is attached inside the wrapper FrameLayout, so the binder's
            // view ids are looked up within that wrapper.
            LayoutInflater.from(context).inflate(request.nativeAdViewBinder!!.layoutId, mainContainer, true)
            // A publisher layout has no sponsor slot, so a RelativeLayout pinned to the top-end
            // corner is added to hold the sponsor label that populateViews creates.
            val sponsorsContainer = RelativeLayout(context)
            val sponsorsLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            sponsorsContainer.layoutParams = sponsorsLayoutParams
            mainContainer.addView(sponsorsContainer)

            val titleTextView = mainContainer.findViewById<TextView>(request.nativeAdViewBinder!!.titleTextViewId)
            val descriptionTextView = mainContainer.findViewById<TextView>(request.nativeAdViewBinder!!.bodyTextViewId)
            val iconImageView = mainContainer.findViewById<ImageView>(request.nativeAdViewBinder!!.iconImageViewId)
            val callToActionButton = mainContainer.findViewById<TextView>(request.nativeAdViewBinder!!.callToActionButtonId)
            val mediaContentViewGroup =
                mainContainer.findViewById<ViewGroup>(request.nativeAdViewBinder!!.mediaContentViewGroupId)

            adContainer = mainContainer
            populateViews(
                sponsorsContainer,
                titleTextView,
                descriptionTextView,
                iconImageView,
                callToActionButton,
                mediaContentViewGroup,
                request
            )
            return
        }

        // Medium and Big map to their own layouts. Every other size, including Custom without a
        // binder, uses the small layout.
        when (nativeSize) {
            NativeAdRequest.Type.Medium -> {
                adLayout = R.layout.weldero_ortb_native_medium
            }
            NativeAdRequest.Type.Big -> {
                adLayout = R.layout.weldero_ortb_native_big
            }
            else -> {
                adLayout = R.layout.weldero_ortb_native_small
            }
        }

        val mainContainer = LayoutInflater.from(context).inflate(adLayout, null) as ViewGroup
        // These ids come from the bundled layouts. findViewById returns null for an id that is
        // missing, and passing that null into the non-null parameters of populateViews throws a
        // NullPointerException.
        val sponsorsContainer = mainContainer.findViewById<RelativeLayout>(R.id.ad_icon)
        val titleTextView = mainContainer.findViewById<TextView>(R.id.ad_headline)
        val descriptionTextView = mainContainer.findViewById<TextView>(R.id.ad_body)
        val iconImageView = mainContainer.findViewById<ImageView>(R.id.ad_logo)
        val callToActionButton = mainContainer.findViewById<TextView>(R.id.ad_call_to_action)
        val mediaContentViewGroup = mainContainer.findViewById<ViewGroup>(R.id.ad_video)

        adContainer = mainContainer
        populateViews(
            sponsorsContainer,
            titleTextView,
            descriptionTextView,
            iconImageView,
            callToActionButton,
            mediaContentViewGroup,
            request
        )
    }

    /**
     * Fills the given views from nativeAd and adds a sponsor label and a media child to the given
     * containers. Views are added, not replaced, so each call expects freshly inflated containers.
     */
    fun populateViews(
        sponsorsContainer: RelativeLayout,
        titleTextView: TextView,
        descriptionTextView: TextView,
        iconImageView: ImageView,
        callToActionButton: TextView,
        mediaContentViewGroup: ViewGroup,
        request: AdRequest
    ) {
        val sponsors: TextView
        // Prebid branch. Text and image URLs come from the Prebid ad, with fallbacks for blank
        // fields, and images are loaded through ImageLoader.
        if (nativeAd is PrebidNativeAd) {
            val prebidNativeAd = nativeAd as PrebidNativeAd
            titleTextView.text = prebidNativeAd.title
            // Without a description, fall back to the longest data asset
            val description = prebidNativeAd.description.ifBlank {
                // For example, data values "4.5" and "Free to play" give "Free to play". With no
                // data assets the description stays empty.
                prebidNativeAd.getDataList().maxByOrNull { it.value.length }?.value ?: ""
            }
            descriptionTextView.text = description
            sponsors = TextView(context)
            sponsors.text = prebidNativeAd.sponsoredBy
            sponsors.textSize = 8F
            val colorCTA = Utils.getColorCTA(request)
            // A result of -1 leaves the label's default background untouched. Any other value
            // tints the background with that color.
            if (colorCTA != -1) {
                sponsors.backgroundTintList = ColorStateList.valueOf(colorCTA)
            }
            val sponsorsLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            sponsorsContainer.addView(sponsors, sponsorsLayoutParams)

            // A blank icon URL falls back to the first image. With no images, the blank URL is
            // passed on unchanged.
            val iconUrl = prebidNativeAd.iconUrl.ifBlank {
                if (prebidNativeAd.images.isNotEmpty()) {
                    prebidNativeAd.images.first().url
                } else {
                    prebidNativeAd.iconUrl
                }
            }
            ImageLoader(iconImageView).execute(iconUrl)
            // A blank call to action is shown as "OPEN".
            val callToAction = prebidNativeAd.callToAction.ifBlank { "OPEN" }
            callToActionButton.text = callToAction

            val mainImageView = ImageView(context)
            mainImageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mediaContentViewGroup.addView(mainImageView)
            // The main image falls back to the second image, not the first. If both URLs are blank
            // and two images exist, images[0] becomes the icon and images[1] the main image. With
            // only one image, the blank URL is kept.
            val mainImageUrl = prebidNativeAd.imageUrl.ifBlank {
                if (prebidNativeAd.images.size > 1) {
                    prebidNativeAd.images.elementAt(1).url
                } else {
                    prebidNativeAd.imageUrl
                }
            }
            ImageLoader(mainImageView).execute(mainImageUrl)

            // When called from inflateAd, adContainer is already set. Registration then covers the
            // whole ad root, with these five views listed for clicks handled by
            // PrebidNativeClickListener.
            adContainer?.let {
                prebidNativeAd.registerView(
                    it,
                    listOf<View>(
                        iconImageView,
                        callToActionButton,
                        titleTextView,
                        descriptionTextView,
                        mediaContentViewGroup
                    ),
                    PrebidNativeClickListener(owner)
                )
            }
        } else {
            // Google branch. The headline, body, advertiser, icon and media are copied from the
            // Google ad.
            val googleNativeAd = nativeAd as NativeAd

            // The call-to-action view and its text are set only when the inflated root is a
            // NativeAdView. Otherwise the button keeps the text its layout gives it.
            if (adContainer is NativeAdView) {
                (adContainer as NativeAdView).callToActionView = callToActionButton
                callToActionButton.text = googleNativeAd.callToAction
            }
            val headLine = googleNativeAd.headline
            titleTextView.text = headLine
            val body = googleNativeAd.body
            descriptionTextView.text = body

            sponsors = TextView(context)
            sponsors.text = googleNativeAd.advertiser
            sponsors.textSize = 8F
            val colorCTA = Utils.getColorCTA(request)
            if (colorCTA != -1) {
                sponsors.backgroundTintList = ColorStateList.valueOf(colorCTA)
            }
            val sponsorsLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            sponsorsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            sponsorsContainer.addView(sponsors, sponsorsLayoutParams)
            val icon = googleNativeAd.icon
            if (icon != null) {
                iconImageView.setImageDrawable(icon.drawable)
            }
            // Video content gets a MediaView that plays it. Otherwise a center-cropped ImageView
            // shows the main image, or stays empty if there is none.
            if (googleNativeAd.mediaContent != null && googleNativeAd.mediaContent!!.hasVideoContent()) {
                val mediaView = MediaView(context)
                mediaView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                mediaContentViewGroup.addView(mediaView)
                mediaView.setMediaContent(googleNativeAd.mediaContent)
            } else {
                val imageView = ImageView(context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                mediaContentViewGroup.addView(imageView)
                googleNativeAd.mediaContent?.mainImage?.let {
                    imageView.setImageDrawable(it)
                }
            }

            // setNativeAd runs after every child view is assigned, including callToActionView, so
            // the ad is bound to a fully populated view.
            if (adContainer is NativeAdView) {
                (adContainer as NativeAdView).setNativeAd(googleNativeAd)
            }
        }
    }
}
