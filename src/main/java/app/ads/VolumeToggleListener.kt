/*
 * Toggles mute by changing the device's music stream volume, not the MediaPlayer's. Muting saves
 * the current stream level and sets it to 0, unmuting restores the saved level, and the player's
 * isMuted and volume icon follow each click.
 */
package app.ads

import android.content.Context
import android.media.AudioManager
import android.view.View
import io.weldero.mobile.ads.R

class VolumeToggleListener(val player: AdPlayerView) : View.OnClickListener {
    /**
     * Starts at 1, so because isMuted starts true, the first click sets the stream to level 1.
     */
    var savedVolume = 1

    override fun onClick(v: View) {

        val audioManager = player.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (player.isMuted) {
            player.isMuted = false
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
            player.binding.ivVolume.setImageResource(R.drawable.weldero_ic_volume_on)
        } else {
            player.isMuted = true
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            player.binding.ivVolume.setImageResource(R.drawable.weldero_ic_volume_off)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        }
    }
}
