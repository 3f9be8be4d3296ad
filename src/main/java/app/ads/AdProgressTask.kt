/*
 * Sends the view's current progress to every registered callback each time its Timer fires, on
 * that Timer's thread.
 */
package app.ads

import java.util.TimerTask

class AdProgressTask(val player: AdPlayerView) : TimerTask() {
    override fun run() {
        player.adProgress.also { progress ->
            player.callbacks.forEach { callback ->
                callback.onAdProgress(player.currentAd!!, progress)
            }
        }
    }
}
