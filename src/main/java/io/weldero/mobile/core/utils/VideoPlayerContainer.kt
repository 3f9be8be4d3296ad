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

    /**
     * Each call adds another view and listener, and playback starts only when parentView is next
     * attached to a window.
     */
    fun loadVideo(videoUrl: String) {
        playerView = PlayerView(context).apply {
            useController = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        parentView.addView(playerView)
        parentView.addOnAttachStateChangeListener(PlayerAttachListener(this, videoUrl))
    }
}
