/*
 * Inflates every ad layout under the full-screen theme and checks its structure against the
 * layouts map. The root must be an instance of the class the code casts it to, and each listed id
 * must resolve to a view of the given class. spec() pairs a root class with its id-to-class
 * checks, and shared specs cover the size variants of each layout family, so a view missing from
 * any one size fails. Layouts with an empty list have only their root checked.
 */
package io.weldero.mobile.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /**
     * Short aliases for the view classes used in the specs below.
     */
    private val text = TextView::class.java
    private val image = ImageView::class.java
    private val button = Button::class.java
    private val group = ViewGroup::class.java
    private val web = WebView::class.java

    /**
     * A pair of the expected root class and the list of id-to-class checks.
     */
    private fun spec(root: Class<*>, vararg ids: Pair<Int, Class<*>>) = root to ids.toList()
    /**
     * Shared by the small, medium and big direct natives, which all need the WebView and a
     * ViewGroup for ad_video.
     */
    private val directNative = spec(group, R.id.ad_icon to image, R.id.ad_headline to text, R.id.ad_body to text,
        R.id.ad_logo to image, R.id.ad_call_to_action to button, R.id.ad_video to group, R.id.web to web, R.id.tv_ads to text)
    private val directBanner = spec(group, R.id.ad_body to text, R.id.ad_logo to image, R.id.ad_media to image,
        R.id.ad_icon to image, R.id.web to web)
    /**
     * ORTB natives use a RelativeLayout for ad_icon and a TextView, not a Button, for the call to
     * action. The root only has to be a View.
     */
    private val ortbNative = spec(View::class.java, R.id.ad_icon to RelativeLayout::class.java, R.id.ad_headline to text,
        R.id.ad_body to text, R.id.ad_logo to image, R.id.ad_call_to_action to text, R.id.ad_video to group)
    /**
     * The root must be NativeAdView with a MediaView in ad_media; the full layout uses the same
     * spec.
     */
    private val admobNative = spec(NativeAdView::class.java, R.id.ad_media to MediaView::class.java, R.id.ad_headline to text,
        R.id.ad_body to text, R.id.ad_call_to_action to button, R.id.ad_logo to image, R.id.ad_stars to View::class.java,
        R.id.tv_ads to text)
    /**
     * ad_media is only required to be a ViewGroup here, and an advertiser TextView is required,
     * matching the view MaxAdsTest reads.
     */
    private val applovinNative = spec(View::class.java, R.id.ad_headline to text, R.id.ad_body to text,
        R.id.ad_advertiser to text, R.id.ad_logo to image, R.id.ad_media to group, R.id.ad_call_to_action to button,
        R.id.tv_ads to text)
    /**
     * Shimmer placeholders need only their call-to-action button and the ads label inside a
     * ShimmerFrameLayout root.
     */
    private val shimmer = spec(ShimmerFrameLayout::class.java, R.id.ad_call_to_action to button, R.id.tv_ads to text)

    /** Every layout the code inflates: the root class it casts to and the ids (with classes) it looks up. */
    private val layouts = mapOf(
        R.layout.weldero_activity_full_ad to spec(FrameLayout::class.java, R.id.ad_icon to image,
            R.id.ad_view to ConstraintLayout::class.java, R.id.iv_close to image, R.id.layout_ads to FrameLayout::class.java,
            R.id.tv_time to text),
        R.layout.weldero_activity_test_mode to spec(ConstraintLayout::class.java),
        R.layout.weldero_ima_native to spec(FrameLayout::class.java, R.id.ad_media to VideoView::class.java,
            R.id.container_controller to ConstraintLayout::class.java, R.id.container_media to RelativeLayout::class.java,
            R.id.container_overlay to FrameLayout::class.java, R.id.iv_play_state to image, R.id.iv_volume to image,
            R.id.progress_init to ProgressBar::class.java, R.id.tv_ads_2 to text),
        R.layout.weldero_direct_full_ad to spec(group, R.id.ad_body to text, R.id.ad_logo to image,
            R.id.ad_video to group, R.id.web to web, R.id.tv_time to text, R.id.iv_close to image),
        R.layout.weldero_direct_banner_small to directBanner,
        R.layout.weldero_direct_banner_medium to directBanner,
        R.layout.weldero_direct_banner_big to directBanner,
        R.layout.weldero_direct_native_small to directNative,
        R.layout.weldero_direct_native_medium to directNative,
        R.layout.weldero_direct_native_big to directNative,
        R.layout.weldero_ortb_native_small to ortbNative,
        R.layout.weldero_ortb_native_medium to ortbNative,
        R.layout.weldero_ortb_native_big to ortbNative,
        R.layout.weldero_ortb_native_custom to spec(FrameLayout::class.java),
        R.layout.weldero_ortb_native_full to spec(View::class.java, R.id.ad_logo to RelativeLayout::class.java,
            R.id.ad_headline to text, R.id.ad_body to text, R.id.ad_icon to image, R.id.ad_call_to_action to text,
            R.id.ad_media to group),
        R.layout.weldero_admob_native_small to admobNative,
        R.layout.weldero_admob_native_medium to admobNative,
        R.layout.weldero_admob_native_big to admobNative,
        R.layout.weldero_admob_native_full to admobNative,
        R.layout.weldero_admob_native_custom to spec(NativeAdView::class.java),
        R.layout.weldero_applovin_native_small to applovinNative,
        R.layout.weldero_applovin_native_medium to applovinNative,
        R.layout.weldero_applovin_native_big to applovinNative,
        R.layout.weldero_applovin_native_full to applovinNative,
        R.layout.weldero_shimmer_banner_small to shimmer,
        R.layout.weldero_shimmer_banner_medium to shimmer,
        R.layout.weldero_shimmer_native_small to shimmer,
        R.layout.weldero_shimmer_native_medium to shimmer,
        R.layout.weldero_shimmer_native_big to shimmer,
        R.layout.weldero_shimmer_native_full to shimmer,
    )

    @Test
    fun everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // Every layout inflates under the one theme the full-screen screens use.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Weldero_FullScreen)
        for ((layout, views) in layouts) {
            // With a null parent, the inflated root is returned as is and attached nowhere.
            val root = LayoutInflater.from(context).inflate(layout, null)
            // Resource entry names make the failure messages readable.
            val name = context.resources.getResourceEntryName(layout)
            assertTrue("$name root is ${root.javaClass}", views.first.isInstance(root))
            for ((id, type) in views.second) {
                // findViewById returns null for an absent id, and isInstance(null) is false, so a
                // missing view fails with 'is null'.
                val view = root.findViewById<View>(id)
                assertTrue("$name: ${context.resources.getResourceEntryName(id)} is ${view?.javaClass}", type.isInstance(view))
            }
        }
    }
}
