/*
 * Full-screen activity that plays an interstitial video. launch stores the ad view, manager,
 * configuration, end-card flag and end-card view in static fields and starts the activity, and
 * onCreate wraps them in a CustomInterstitialVideo on a black root. Window focus drives playback,
 * resuming on gain and stopping the video's timers on loss, and windowFocusChanged lets other code
 * forward focus changes. onDestroy empties the ad container, reports the close to the manager and
 * listeners, and clears the handoff fields, while a weak reference lets finishCurrent close the
 * live instance.
 */
package org.prebid.mobile.api.rendering.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import io.weldero.mobile.core.utils.LogUtils
import java.lang.ref.WeakReference
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.CustomInterstitialView
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.interstitial.DialogEventListener
import org.prebid.mobile.rendering.views.interstitial.InterstitialManager

class InterstitialVideoActivity : Activity() {
    private var videoAd: CustomInterstitialVideo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityRef = WeakReference<InterstitialVideoActivity>(this)

        val container = pendingView
        val mgr = pendingManager
        val cfg = pendingConfig

        // Any missing handoff value means nothing can be built, so the activity closes at once;
        // pendingHasEndCard and pendingEndCard are not checked.
        if (container == null || mgr == null || cfg == null) {
            finish()
            return
        }

        val root = FrameLayout(this)
        root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        root.setBackgroundColor(Color.BLACK)

        // REAL full-screen video ad
        val videoAd = CustomInterstitialVideo(
            this,
            container,
            mgr,
            cfg
        )

        // The end-card view, which may be null, becomes the video's dialog listener, and onDestroy
        // later sends CLOSED to that listener.
        videoAd.setHasEndCard(pendingHasEndCard)
        videoAd.setDialogListener(pendingEndCard)

        videoAd.visibility = View.VISIBLE
        container.visibility = View.VISIBLE


        root.addView(videoAd)
        setContentView(root)

        this.videoAd = videoAd
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (videoAd != null) {
            // Regaining focus resumes playback; losing it stops the timers rather than calling a
            // pause method.
            if (hasFocus) {
                videoAd!!.resumeVideo()
            } else {
                LogUtil.debug("CustomInterstitialVideo", "pauseVideo")
                val video = videoAd!!
                // The task is cancelled before its timer, then the timer is purged and dropped, so
                // both fields end up null.
                if (video.timer != null) {
                    if (video.timerTask != null) {
                        video.timerTask!!.cancel()
                        video.timerTask = null
                    }
                    video.timer!!.cancel()
                    video.timer!!.purge()
                    video.timer = null
                }
                if (video.countDownTimer != null) {
                    // cancel() alone would skip onFinish, so it is called by hand to run the
                    // countdown's end handling right away.
                    video.countDownTimer!!.cancel()
                    video.countDownTimer!!.onFinish()
                    video.countDownTimer = null
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils.d("call onDestroy")


        // Removing the container's children detaches the ad views from this activity before the
        // close is reported.
        if(videoAd?.adContainer!=null)
            videoAd?.adContainer?.removeAllViews()


        if (videoAd != null) {
            LogUtil.debug(
                "CustomInterstitialVideo"
                , "closeableAdContainer -  onClose()"
            )
            // The manager given to launch hears the close first; then the receiver is unregistered
            // and listeners get CLOSED.
            videoAd!!.interstitialManager.interstitialAdClosed()
        }


        if (videoAd != null) {
            try {
                videoAd!!.broadcastReceiver.unregister()
            } catch (e: IllegalArgumentException) {
                LogUtil.error(
                    "AdBaseView",
                    Log.getStackTraceString(e)
                )
            }
            videoAd!!.dialogListener?.onEvent(DialogEventListener.EventType.CLOSED)
        }

        // pendingHasEndCard is not reset here, and launch overwrites it on every call.
        pendingEndCard=null
        videoAd = null

        // Cleared only if it still points here, so a newer instance's reference survives this
        // one's later destroy.
        if (activityRef != null && activityRef!!.get() === this) {
            activityRef = null
        }

        pendingView = null
        pendingManager = null
        pendingConfig = null
    }

    companion object {
        @JvmField
        var pendingView: CustomInterstitialView? = null

        @JvmField
        var pendingManager: InterstitialManager? = null

        @JvmField
        var pendingConfig: AdUnitConfiguration? = null

        @JvmField
        var pendingHasEndCard: Boolean = false

        var activityRef: WeakReference<InterstitialVideoActivity>? = null

        @JvmField
        var pendingEndCard: CustomInterstitialView? = null

        @JvmStatic
        fun launch(
            context: Context,
            viewContainer: CustomInterstitialView,
            manager: InterstitialManager,
            config: AdUnitConfiguration,
            hasEndCard: Boolean,
            closeBtnView: CustomInterstitialView?
        ) {
            // The fields are set before startActivity because onCreate reads them. NEW_TASK lets
            // any Context start the activity, not only an Activity, and a start failure is only
            // printed.
            try {
                pendingView = viewContainer
                pendingManager = manager
                pendingConfig = config
                pendingHasEndCard = hasEndCard
                pendingEndCard = closeBtnView

                val intent = Intent(context, InterstitialVideoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun finishCurrent() {
            // Does nothing without a live instance; finish is posted to the UI thread, so any
            // thread may call it.
            val ref = activityRef
            val act = if (ref != null) ref.get() else null
            if (ref == null || act == null) {
                return
            }
            act.runOnUiThread {
                act.finish()
            }
        }

        @JvmStatic
        fun windowFocusChanged(hasFocus: Boolean) {
            // Forwards a focus change to the live instance on the UI thread, which drives the
            // resume or timer stop in onWindowFocusChanged; it is ignored when no instance is
            // alive.
            val ref = activityRef
            val act = if (ref != null) ref.get() else null
            if (ref == null || act == null) {
                return
            }
            act.runOnUiThread {
                act.onWindowFocusChanged(hasFocus)
            }
        }
    }
}
