/*
 * Registered with the application, it receives callbacks for every activity and ignores all but
 * the one that is the player's context, compared by identity. wasPlaying carries the play state
 * from pause to resume. The callbacks unregister themselves when that activity is destroyed.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Pauses the player's video when the activity it lives in is paused and resumes it when that
 * activity comes back; stops listening once the activity is destroyed.
 */
class AdLifecycleCallbacks(val player: AdPlayerView) : Application.ActivityLifecycleCallbacks {

    /**
     * Whether the video was playing when the activity paused, so a video the user paused stays
     * paused on resume.
     */
    private var wasPlaying = false

    override fun onActivityPaused(activity: Activity) {
        if (activity !== player.context) return
        val videoView = AdPlayerView.getVideoView(player)
        wasPlaying = videoView.isPlaying
        if (wasPlaying) videoView.pause()
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !== player.context || !wasPlaying) return
        // Cleared before starting, so a second resume without a new pause does not restart
        // playback.
        wasPlaying = false
        AdPlayerView.getVideoView(player).start()
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== player.context) return
        // Unregistering ends all further callbacks, so nothing here runs for later activities.
        activity.application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
