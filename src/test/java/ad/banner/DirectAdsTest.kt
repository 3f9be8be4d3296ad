/*
 * Drives direct ads end to end. Each test registers a placement whose config carries its own ad
 * content, asks the shared controller to load and show it, then reads the resulting views, shadows
 * and listener events. The placement helper writes the waterfall to the test backend and returns
 * the id that the show helpers pass to the controller. showNative and showNext both need a
 * placement built first, and showNext also needs an earlier show made with load-next so a next ad
 * becomes ready. setUp runs before every test, giving a fresh activity whose content is a root
 * frame and serving the image that every creative points at.
 */
package ad.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Looper.getMainLooper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.ads.AdPlayerView
import com.google.android.exoplayer2.ui.PlayerView
import io.weldero.mobile.TestSdk
import io.weldero.mobile.ads.R
import io.weldero.mobile.adapter.direct.ads.FullDirectAdActivity
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

/** Direct (house) ads loaded and shown through the public controller, their creatives served by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DirectAdsTest {
    private lateinit var activity: Activity
    private lateinit var root: FrameLayout
    /**
     * Read through a getter on every use, so each call reaches whatever controller and backend the
     * test SDK holds at that moment rather than ones captured when the test object was built.
     */
    private val controller get() = WeldeRoAdManager.getAdController()
    private val backend get() = TestSdk.backend
    /**
     * Decoded with default flags for each test instance; setUp serves these bytes as the image/png
     * file that every creative's icon, logo and image URL points at.
     */
    private val png = Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0)

    @Before
    fun setUp() {
        activity = TestSdk.activity()
        // Every container below is added under this root, so the ads sit in the activity's window
        // when they show.
        root = FrameLayout(activity).also { activity.setContentView(it) }
        backend.file("/DirectAdsTest/ad.png", "image/png", png)
    }

    /**
     * A one-config placement whose ad content is served with the config; [video] is the content's video object, [html]
     * makes it an HTML ad with that markup.
     */
    private fun placement(name: String, format: String, video: String? = null, html: String? = null): String {
        // The part after the first dash is the name that showNative uses to rebuild the expected
        // title: DirectAdsTest-vast gives Title vast.
        val id = "DirectAdsTest-$name"
        val image = backend.url("/DirectAdsTest/ad.png")
        // All three image fields point at the one served image, and closeTime 2000 ms is what the
        // full-screen test waits out before closing. video is appended as raw JSON and html as a
        // quoted string with nothing escaped, so markup passed here must hold no double quotes or
        // backslashes.
        val data = """{"title":"Title $name","body":"Body $name","icon":"$image","logo":"$image","image":"$image",""" +
            """"url":"https://example.invalid/","cta":"Open","closeTime":2000${video?.let { ",\"video\":$it" } ?: ""}${html?.let { ",\"html\":\"$it\"" } ?: ""}}"""
        // One config, id-1, for the direct network; the ad content goes in as extra JSON so the
        // creative needs no second request, and its type becomes html only when markup is given.
        backend.waterfall(id, TestSdk.config("$id-1", "direct", format, "", ""","adContent":{"format":"$format","type":"${if (html == null) "direct" else "html"}","data":$data}"""))
        return id
    }

    /** Loads and shows [placement]'s native ad in a new container; gives the container's media view. */
    private fun showNative(placement: String, loadNext: Boolean = false): ViewGroup {
        // Each call adds a fresh container, so earlier ads stay in the root and findViewById
        // searches only this ad's views.
        val box = FrameLayout(activity).also { root.addView(it) }
        val events = TestSdk.Events()
        // With loadNext the controller loads the placement's next ad after this show, which
        // showNext then shows.
        controller.loadAndShow(placement, NativeAdRequest.Builder(activity).sizeType(NativeAdRequest.Type.Big).isAllowLoadNext(loadNext)
            .adLoaderListener(events).adShowedListener(events).withView(box).build())
        // Waiting on showed is enough because the listener records loaded first; the exact list
        // then proves no error or extra event came in between.
        TestSdk.waitFor(events, "showed")
        assertEquals(listOf("loaded", "showed"), events.toList())
        assertEquals(1, box.childCount)
        assertEquals("Title ${placement.substringAfter('-')}", box.findViewById<TextView>(R.id.ad_headline).text.toString())
        // The media view is returned so callers can wait for whatever fills it: an image, the IMA
        // player or an ExoPlayer view.
        return box.findViewById(R.id.ad_video)
    }

    /**
     * Images are fetched from the backend URL after the show, so tests poll this until a decoded
     * bitmap is in the view.
     */
    private fun hasBitmap(image: ImageView) = image.drawable is BitmapDrawable

    /** Load-next: a container ad shown with it loads the placement's next ad, which the next show puts in its container. */
    private fun showNext(placement: String): ViewGroup {
        // The next ad loads in the background after the earlier show, so show is only called once
        // isReady turns true.
        TestSdk.waitUntil(message = { "the next ad of $placement never got ready" }) { controller.isReady(placement) }
        val box = FrameLayout(activity).also { root.addView(it) }
        val events = TestSdk.Events()
        // This show takes only a show listener, so events can hold showed but never loaded, as the
        // next assertion checks.
        controller.show(activity, placement, box, events)
        TestSdk.waitFor(events, "showed")
        assertEquals(listOf("showed"), events.toList())
        return box
    }

    @Test
    fun bannerAndImageNativeShowInTheirContainersAndLoadTheirNext() {
        val banner = placement("banner", "banner")
        val box = FrameLayout(activity).also { root.addView(it) }
        val events = TestSdk.Events()
        // The banner goes through the generic AdRequest builder with load-next, so its next ad is
        // ready for showNext below.
        controller.loadAndShow(banner, AdRequest.Builder(activity).isAllowLoadNext(true)
            .adLoaderListener(events).adShowedListener(events).withView(box).build())
        TestSdk.waitFor(events, "showed")
        assertEquals(listOf("loaded", "showed"), events.toList())
        assertEquals(1, box.childCount)
        assertEquals("Body banner", box.findViewById<TextView>(R.id.ad_body).text.toString())
        // Icon and media images load asynchronously, so their bitmaps are awaited rather than
        // checked right after showed.
        TestSdk.waitUntil { hasBitmap(box.findViewById(R.id.ad_icon)) && hasBitmap(box.findViewById(R.id.ad_media)) }
        // The next banner comes from the same placement config, so its body text matches the first
        // one's.
        assertEquals("Body banner", showNext(banner).findViewById<TextView>(R.id.ad_body).text.toString())

        val native = placement("native", "native")
        val media = showNative(native, loadNext = true)
        // Without a video object, the native media view's first child is an ImageView; it is
        // polled until its bitmap arrives.
        TestSdk.waitUntil { (media.getChildAt(0) as? ImageView)?.let(::hasBitmap) == true }
        assertEquals("Title native", showNext(native).findViewById<TextView>(R.id.ad_headline).text.toString())
    }

    @Test
    fun nativeVideoPlaysVastThroughImaAndOtherVideoThroughExoPlayer() {
        val mp4 = backend.url("/DirectAdsTest/ad.mp4")
        // A minimal inline VAST with one five-second linear creative whose single media file is
        // the mp4 URL served below.
        val vast = """<VAST version="3.0"><Ad><InLine><Creatives><Creative><Linear><Duration>00:00:05</Duration>""" +
            """<MediaFiles><MediaFile type="video/mp4">$mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        // Both files are served before any placement is built, so the first fetch by IMA or the
        // player finds them.
        backend.file("/DirectAdsTest/vast.xml", "text/xml", vast.toByteArray())
            .file("/DirectAdsTest/ad.mp4", "video/mp4", ByteArray(64))

        // The video object has format VAST, an empty url and the tag's URL in vastContent; the
        // assertions below expect IMA to play the file the tag names.
        val vastMedia = showNative(placement("vast", "native", """{"url":"","format":"VAST","vastContent":"${backend.url("/DirectAdsTest/vast.xml")}"}"""))
        // IMA fetches the tag, then the player joins the media view and is handed the VAST's media file.
        TestSdk.waitUntil { vastMedia.getChildAt(0) is AdPlayerView }
        // The VideoView's shadow exposes the URI it was given and its last state, so playback is
        // checked without real decoding.
        val video = shadowOf(vastMedia.findViewById<VideoView>(R.id.ad_media))
        assertEquals(mp4, video.videoURIString)
        // IMA's pause and play hold and go on with the video, as the user's pause and play do; its stop ends it.
        val imaPlayer = vastMedia.getChildAt(0) as AdPlayerView
        // The wait above ensures the player is in place; its current ad is the handle that IMA's
        // pause, play and stop calls take.
        val ad = imaPlayer.currentAd!!
        imaPlayer.pauseAd(ad)
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        imaPlayer.playAd(ad)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertNotNull("progress reports go on", imaPlayer.timer)
        // The play-state button toggles: the first click pauses the playing video and the second
        // resumes it.
        imaPlayer.binding.ivPlayState.performClick()
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        imaPlayer.binding.ivPlayState.performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        imaPlayer.stopAd(ad)
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
        (activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // Volume 3 of 15 steps works out as 3 × 100 / 15 = 20.
        assertEquals(20, imaPlayer.volume) // per cent of the 15 steps

        // A video object with its url set and format mp4 goes through ExoPlayer instead, so the
        // media view's first child is a PlayerView.
        val mp4Media = showNative(placement("mp4", "native", """{"url":"$mp4","format":"mp4"}"""))
        val player = (mp4Media.getChildAt(0) as PlayerView).player!!
        assertEquals(mp4, player.currentMediaItem?.localConfiguration?.uri.toString())
        // Polling the backend's request log proves the player actually requested the file, not
        // only that it was handed the URI.
        TestSdk.waitUntil { backend.received().any { it.method == "GET" && it.path == "/DirectAdsTest/ad.mp4" } }
        activity.setContentView(View(activity)) // off screen: the ExoPlayer is released
    }

    @Test
    fun htmlNativeAndBannerShowTheirMarkupInTheWebView() {
        val box = FrameLayout(activity).also { root.addView(it) }
        val events = TestSdk.Events()
        // This placement's type is html, so the native content is a WebView holding the markup.
        controller.loadAndShow(placement("html", "native", html = "<p>Html ad</p>"), NativeAdRequest.Builder(activity)
            .sizeType(NativeAdRequest.Type.Big).adLoaderListener(events).adShowedListener(events).withView(box).build())
        TestSdk.waitFor(events, "showed")
        // The WebView shadow keeps the last loadDataWithBaseURL call, whose data must be exactly
        // the markup from the config.
        assertEquals("<p>Html ad</p>", shadowOf(box.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL?.data)

        val bannerBox = FrameLayout(activity).also { root.addView(it) }
        val bannerEvents = TestSdk.Events()
        // The banner uses the controller's shorter overload, which takes the activity, placement,
        // container and both listeners.
        controller.loadAndShow(activity, placement("htmlBanner", "banner", html = "<p>Html banner</p>"), bannerBox, bannerEvents, bannerEvents)
        TestSdk.waitFor(bannerEvents, "showed")
        assertEquals("<p>Html banner</p>", shadowOf(bannerBox.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL?.data)
    }

    /** A Direct rewarded ad hands no reward to onAdHide (its hide listener always passed null). */
    @Test
    fun fullScreenFormatsShowInTheirScreenAndCloseToHide() {
        // Each format gets its own placement and listener, so one format's events cannot leak into
        // the next assertion.
        for (format in listOf("interstitial", "rewarded", "app_open")) {
            val events = TestSdk.Events()
            // A null container makes the ad open its own screen, whose start intent is polled for
            // below.
            controller.loadAndShow(activity, placement(format, format), null, events, events)
            var intent: Intent? = null
            TestSdk.waitUntil(message = { "no ad screen for $format: $events" }) {
                // nextStartedActivity consumes queued intents, so the loop passes over any other
                // started activity until the ad screen's intent turns up.
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                intent != null && intent!!.component?.className == FullDirectAdActivity::class.java.name
            }
            System.gc() // the ad screen holds its ad weakly: a collection before it is up must not lose the ad
            // Robolectric only records the start intent, so the screen is built from it by hand;
            // setup takes it through create, start and resume.
            val screen = Robolectric.buildActivity(FullDirectAdActivity::class.java, intent).setup()
            assertEquals("Title $format", screen.get().findViewById<TextView>(R.id.ad_body).text.toString())
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)) // the close button comes after the 2 s closeTime
            screen.get().findViewById<View>(R.id.iv_close).performClick()
            // Driving the screen through pause, stop and destroy is what lets the hide event come,
            // which is awaited next.
            screen.pause().stop().destroy()
            TestSdk.waitFor(events, "hide")
            // The format is the assertion message, so a failure names the format that broke.
            assertEquals(format, listOf("loaded", "showed", "hide"), events.toList())
        }
    }
}
