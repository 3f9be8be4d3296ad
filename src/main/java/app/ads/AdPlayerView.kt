/*
 * Hosts a VideoView-based ad player that the IMA SDK drives through the VideoAdPlayer methods.
 * loadAd records the ad, playAd points the VideoView at its URL, and the companion's onPrepared
 * starts playback and a Timer that sends progress every 250 ms. The companion functions take the
 * view as an argument and serve as the player's listeners: they report errors, endings and
 * buffering to every callback in callbacks and swap the play/pause icon. pauseAd and stopAd cancel
 * the timer, and pausedAd lets a later playAd resume instead of reloading.
 */
package app.ads

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.binding.ImaNativeBinding
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import io.weldero.mobile.ads.R
import java.util.Timer

/**
 * The layout is inflated and bound during construction, so binding is ready when the constructor
 * returns, and a missing view throws.
 */
class AdPlayerView(context: Context) : FrameLayout(context), VideoAdPlayer {
    companion object {
        const val TAG = "IMAOutStreamViewNative"

        /**
         * Reads the VideoView out of binding, so it only works after init() has assigned binding;
         * videoPlayer's lazy delegate calls it on first use.
         */
        private fun createVideoView(playerView: AdPlayerView): VideoView {
            return playerView.binding.adMedia
        }

        fun getVideoView(playerView: AdPlayerView): VideoView = playerView.videoPlayer

        fun onPrepared(
            playerView: AdPlayerView,
            player: MediaPlayer
        ) {
            // Duration is in milliseconds; getAdProgress reports 0 as the duration until this
            // runs.
            playerView.duration = player.duration
            // This mutes this MediaPlayer only; isMuted starts true, so a freshly prepared ad
            // starts silent.
            if (playerView.isMuted) {
                player.setVolume(0f, 0f)
            }
            player.start()
            playerView.binding.ivPlayState.setImageResource(R.drawable.weldero_ic_pause_circle)

            player.setOnInfoListener { mp, what, extra ->
                onBufferingInfo(playerView, mp, what, extra)
            }

            Log.i(TAG, "startAdTracking")
            // Only one Timer is created, so a second prepare while tracking is running adds no
            // second progress task.
            if (playerView.timer == null) {
                playerView.timer = Timer()
                // The first report comes 250 ms after start, then one every 250 ms, so about four
                // progress updates a second on the Timer's own thread.
                playerView.timer?.schedule(
                    AdProgressTask(playerView),
                    250, // Delay in millis
                    250 // Interval of notifications in millis
                )
            }
        }

        fun onBufferingInfo(playerView: AdPlayerView, player: MediaPlayer, what: Int, extra: Int): Boolean {
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    playerView.binding.progressInit.visibility = View.VISIBLE
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    playerView.binding.progressInit.visibility = View.GONE
                }
            }
            // Returning false tells MediaPlayer the info was not consumed.
            return false
        }

        /**
         * This is the completion listener set in init(); it applies until playAd replaces it.
         */
        fun notifyContentCompleted(playerView: AdPlayerView, player: MediaPlayer) {
            Log.i(TAG, "notifyImaOnContentCompleted")
            playerView.callbacks.forEach { callback ->
                callback.onContentComplete()
            }
        }

        /**
         * Asks the VideoView whether it is playing, so the toggle follows the real player state
         * rather than a stored flag.
         */
        fun onPlayPauseClick(playerView: AdPlayerView, view: View) {
            if (playerView.videoPlayer.isPlaying) {
                playerView.videoPlayer.pause()
                playerView.binding.ivPlayState.setImageResource(R.drawable.weldero_ic_play_circle)
            } else {
                playerView.videoPlayer.start()
                playerView.binding.ivPlayState.setImageResource(R.drawable.weldero_ic_pause_circle)
            }
        }

        fun notifyAdError(playerView: AdPlayerView, player: MediaPlayer, what: Int, extra: Int): Boolean {
            Log.i(TAG, "notifyImaSdkAboutAdError")
            when (what) {
                MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> Log.e(TAG, "notifyImaSdkAboutAdError: MEDIA_ERROR_UNSUPPORTED")
                MediaPlayer.MEDIA_ERROR_TIMED_OUT -> Log.e(TAG, "notifyImaSdkAboutAdError: MEDIA_ERROR_TIMED_OUT")
            }
            playerView.callbacks.forEach { callback ->
                callback.onError(playerView.currentAd!!)
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener and onPlaybackEnded is not also reported.
            return true
        }

        /**
         * Reports onEnded for the current ad first, then onContentComplete, to each callback in
         * registration order.
         */
        fun onPlaybackEnded(playerView: AdPlayerView, player: MediaPlayer) {
            Log.i(TAG, "notifyImaSdkAboutAdEnded")
            playerView.callbacks.forEach { callback ->
                callback.onEnded(playerView.currentAd!!)
            }
            Log.i(TAG, "notifyImaOnContentCompleted")
            playerView.callbacks.forEach { callback ->
                callback.onContentComplete()
            }

            // Shows the play icon, so the next tap on it starts the player again.
            playerView.binding.ivPlayState.setImageResource(R.drawable.weldero_ic_play_circle)
        }
    }

    fun init() {
        val view = LayoutInflater.from(context).inflate(
            R.layout.weldero_ima_native, null, false
        )

        // Binds the required views; yields the id of the first missing one
        val missingId = run {
            val adMedia = ViewBindings.findChildViewById<VideoView>(view, R.id.ad_media)
                ?: return@run R.id.ad_media
            // The inflated root is cast to FrameLayout; a root of another type throws
            // ClassCastException here.
            val root = view as FrameLayout
            // These three ids are only checked for presence; the binding keeps no reference to
            // them.
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.container_controller) == null) {
                return@run R.id.container_controller
            }
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.container_media) == null) {
                return@run R.id.container_media
            }
            val containerOverlay = ViewBindings.findChildViewById<FrameLayout>(view, R.id.container_overlay)
                ?: return@run R.id.container_overlay
            val ivPlayState = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_play_state)
                ?: return@run R.id.iv_play_state
            val ivVolume = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_volume)
                ?: return@run R.id.iv_volume
            val progressInit = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_init)
                ?: return@run R.id.progress_init
            if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_ads_2) == null) {
                return@run R.id.tv_ads_2
            }

            binding = ImaNativeBinding(root, adMedia, containerOverlay, ivPlayState, ivVolume, progressInit)


            // These are the layout params of this FrameLayout itself: it fills its parent, with
            // children centred.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            addView(binding.root)

            // Before any ad is played, completion reports content completion; playAd later
            // replaces this listener.
            videoPlayer.setOnCompletionListener { notifyContentCompleted(this, it) }
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(
                AdLifecycleCallbacks(this)
            )
            binding.ivVolume.setOnClickListener(VolumeToggleListener(this))
            binding.ivPlayState.setOnClickListener { onPlayPauseClick(this, it) }
            // Returns from init() directly, so the throw below is reached only when the run block
            // yielded a missing id.
            return
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Assigned inside init(), which runs from the init block below.
     */
    lateinit var binding: ImaNativeBinding

    /**
     * Lazy so that it is resolved on first use, after init() has set binding; its delegate is
     * declared above the init block, so it exists when init() sets the completion listener.
     */
    private val videoPlayer: VideoView by lazy {
        createVideoView(this)
    }

    /**
     * Holds every IMA callback registered through addCallback; the companion listeners and
     * AdProgressTask iterate it, and a callback added twice is notified twice.
     */
    val callbacks = arrayListOf<VideoAdPlayer.VideoAdPlayerCallback>()
    /**
     * Non-null only while progress tracking runs; pauseAd and stopAd cancel it and reset it to
     * null, so onPrepared or a resume can start a new one.
     */
    var timer: Timer? = null

    var duration = 0

    val containerAd: FrameLayout
        get() {
            return binding.containerOverlay
        }

    /**
     * Runs init() during construction; properties declared below this block (currentAd, isMuted,
     * pausedAd) get their initial values only after init() returns.
     */
    init {
        init()
    }

    /**
     * Set by loadAd and passed to the callbacks by every error, end and progress report to name
     * the ad.
     */
    var currentAd: AdMediaInfo? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Example: at 5000 ms into a 15000 ms ad this reports (5000, 15000); before onPrepared the
     * duration is 0.
     */
    override fun getAdProgress(): VideoProgressUpdate =
        VideoProgressUpdate(videoPlayer.currentPosition.toLong(), this.duration.toLong())

    override fun getVolume(): Int {
        return with(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager) {
            // Scales the music stream to 0–100 with integer division: level 7 of a maximum of 15
            // gives 700/15 = 46.
            getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }
    }

    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        this.callbacks.add(videoAdPlayerCallback)
    }

    /**
     * Only records the ad; nothing is loaded until playAd.
     */
    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        this.currentAd = adMediaInfo
    }

    /**
     * VolumeToggleListener flips this flag, and onPrepared reads it to silence a freshly prepared
     * player.
     */
    var isMuted = true

    /**
     * The ad that pauseAd paused, so that playAd goes on with it instead of loading it again.
     */
    private var pausedAd: AdMediaInfo? = null

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        Log.i(TAG, "stopAdTracking")
        videoPlayer.pause()
        pausedAd = adMediaInfo
        timer?.cancel()
        timer = null
    }

    /**
     * Playback of a new ad begins in onPrepared; completion from now on reports ad end rather than
     * content completion.
     */
    override fun playAd(info: AdMediaInfo) {
        // Compared with equals against the ad that pauseAd stored; any other ad is loaded from its
        // URL.
        if (info == pausedAd) {
            // Goes on from where pauseAd left it; the progress reports start again too.
            pausedAd = null
            videoPlayer.start()
            timer = Timer().apply { schedule(AdProgressTask(this@AdPlayerView), 250, 250) }
            return
        }
        // Setting a new URI makes the VideoView prepare it, and the three listeners below then
        // fire for this ad.
        videoPlayer.setVideoURI(Uri.parse(info.url))
        videoPlayer.setOnPreparedListener { onPrepared(this, it) }
        videoPlayer.setOnErrorListener { mp, what, extra -> notifyAdError(this, mp, what, extra) }
        videoPlayer.setOnCompletionListener { onPlaybackEnded(this, it) }
    }

    override fun release() {}

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        // Removes one matching registration, so a callback added twice stays registered once.
        this.callbacks.remove(videoAdPlayerCallback)
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        Log.i(TAG, "stopAdTracking")
        videoPlayer.stopPlayback()
        // Clears pausedAd so that playing the same ad again reloads it from its URL instead of
        // resuming a stopped player.
        pausedAd = null
        timer?.cancel()
        timer = null
    }
}
