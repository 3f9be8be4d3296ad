/*
 * Ties an ExoPlayer's lifetime to the window attachment of the view being watched. On attach it
 * builds a muted player that starts playing videoUrl and stores it in the container's fields. On
 * detach it releases that player and clears the field.
 */
package io.weldero.mobile.core.utils

import android.view.View
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerAttachListener(
    private val parent: VideoPlayerContainer,
    private val videoUrl: String
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        parent.player = SimpleExoPlayer.Builder(parent.context).build().apply {
            parent.playerView?.player = this
            val mediaItem = MediaItem.fromUri(videoUrl)
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
            volume = 0f // Set volume to 0 to mute the video
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        parent.player?.release()
        parent.player = null
    }
}
