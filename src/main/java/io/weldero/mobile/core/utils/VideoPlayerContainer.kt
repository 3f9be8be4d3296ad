/*
 * Hosts a full-size PlayerView inside parentView and leaves playback to PlayerAttachListener,
 * which fills the player field on attach and clears it on detach. loadVideo first tears down the
 * previous setup, so only one view, listener and player exist at a time.
 */
package io.weldero.mobile.core.utils

import android.content.Context
import android.view.ViewGroup
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

class VideoPlayerContainer(
    val context: Context,
    private val parentView: ViewGroup
) {

    var playerView: PlayerView? = null
    var player: SimpleExoPlayer? = null
    private var attachListener: PlayerAttachListener? = null

    /**
     * Each call replaces the previous view, listener and player, and playback starts only when
     * parentView is next attached to a window.
     */
    fun loadVideo(videoUrl: String) {
        playerView?.let { parentView.removeView(it) }
        parentView.removeOnAttachStateChangeListener(attachListener)
        // Releasing here as well as on detach stops the old player even while parentView stays
        // attached.
        player?.release()
        player = null
        playerView = PlayerView(context).apply {
            useController = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        parentView.addView(playerView)
        attachListener = PlayerAttachListener(this, videoUrl)
        parentView.addOnAttachStateChangeListener(attachListener)
    }
}
