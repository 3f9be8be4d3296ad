/*
 * Builds the banner's view tree from one of three layouts, picked by banner size, and binds it to
 * the ad's data. BannerAd creates one view per load and calls inflateAndBind while loading. At
 * show time it calls setBodyText, after the container has been attached to its parent. HTML
 * content is rendered in the layout's web view. Other content fills the title and loads the icon,
 * media and logo images. Tapping anywhere on the container opens the ad's URL.
 */
package ad.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.models.AdContentType
import io.weldero.mobile.core.models.AdData
import io.weldero.mobile.core.tasks.ImageLoader
import io.weldero.mobile.core.utils.Utils

import java.util.Locale

class BannerAdView(
    val bannerAd: BannerAd,
    val context: Context,
    val adData: AdData,
) {

    /**
     * Null until inflateAndBind runs; BannerAd.show moves it into the request's view.
     */
    var adContainer: ViewGroup? = null

    fun inflateAndBind(adRequest: AdRequest) {

        val type = Utils.getBannerSize(adRequest)

        // Any size other than Small or Medium falls back to the big layout.
        val layoutId = when (type) {
            BannerAdRequest.AdTag.Small -> R.layout.weldero_direct_banner_small
            BannerAdRequest.AdTag.Medium -> R.layout.weldero_direct_banner_medium
            else -> R.layout.weldero_direct_banner_big
        }

        // Inflated with no parent, so the root's layout parameters are not applied here.
        val adView = LayoutInflater.from(context).inflate(layoutId, null)

        val adBody = adView.findViewById<TextView>(R.id.ad_body)
        val logo = adView.findViewById<ImageView>(R.id.ad_logo)
        val media = adView.findViewById<ImageView>(R.id.ad_media)
        val icon = adView.findViewById<ImageView>(R.id.ad_icon)


        // Every chosen layout must have a ViewGroup root, or this cast throws.
        adContainer = adView as ViewGroup

        adContainer?.setOnClickListener {
            onAdClick(it)
        }


        // Lowercased with Locale.ROOT, so the comparison does not depend on the device locale.
        val typeLink = bannerAd.content?.type?.lowercase(Locale.ROOT)
        if (typeLink == AdContentType.HTML.nameType) {
            adContainer?.findViewById<WebView>(R.id.web)?.apply {
                isVisible = true
                val html = bannerAd.content?.data?.html
                // The html value is the markup itself. If it is null, the web view stays empty.
                if (html != null) loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        } else {
            // adBody gets the title here; setBodyText replaces it with the body when the ad is
            // shown.
            adBody.text = adData.title
            ImageLoader(icon).execute(adData.icon)
            ImageLoader(media).execute(adData.image)
            ImageLoader(logo).execute(adData.logo)
        }
    }


    private fun onAdClick(view: View) {
        Utils.openUrl(context, adData.url)
    }

    fun setBodyText(adRequest: AdRequest, body: TextView, parent: ViewGroup) {

        // For test ads, the body is a format string filled with a size number and the parent's
        // width in pixels. For example, a Medium banner in a 1080-wide parent gives format("100",
        // "1080").
        if (adData.isTestAd) {
            val type = Utils.getBannerSize(adRequest)
            val hardText = when (type) {
                BannerAdRequest.AdTag.Small -> adData.body.format("50", parent.width.toString())
                BannerAdRequest.AdTag.Medium -> adData.body.format("100", parent.width.toString())
                else -> adData.body.format("250", parent.width.toString())
            }
            body.setText(hardText)
        } else {
            body.setText(adData.body)
        }
    }


}
