/*
 * Shows a caller-supplied ad view full screen in its own activity, then reveals a close button
 * after a countdown. startFullAd stores the view (weakly) and the listener in companion fields and
 * launches the activity. onCreate reads them back and builds the countdown, and onDestroy clears
 * them, so only one ad is handled at a time. onResume and onPause start and pause the timer and
 * bracket registration of the stop-action receiver.
 */
package io.weldero.mobile.core.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.models.AdFormat
import java.lang.ref.WeakReference
import io.weldero.mobile.ads.databinding.FullScreenAdBinding

@Keep
class FullScreenAdActivity : AppCompatActivity() {
    @Keep
    interface FullScreenAdActivityListener {
        fun onAdShowed()
        fun onAdHide()
        fun onDestroy()
    }

    @Keep
    companion object {
        /**
         * Set true only after the ad view is laid out, and reset in onDestroy; while it is true,
         * startFullAd returns without doing anything.
         */
        @get:Keep
        @set:Keep
        var isShowed: Boolean = false
        /**
         * Held weakly so the activity does not keep the ad view alive; if the view is collected
         * before onCreate runs, the activity finishes at once.
         */
        private var viewWeakReference: WeakReference<View>? = null
        private var fullScreenAdActivityListener: FullScreenAdActivityListener? = null

        @JvmStatic
        @Keep fun startFullAd(
            activity: Context,
            adFormat: AdFormat,
            adView: View,
            listener: FullScreenAdActivityListener? = null
        ) {
            if (isShowed) return
            viewWeakReference = WeakReference(adView)
            FullScreenAdActivity.fullScreenAdActivityListener = listener
            val intent = Intent(activity, FullScreenAdActivity::class.java)
            // Needed because the context may be a non-Activity Context, which cannot start an
            // activity without a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(TAG_FORMAT, adFormat)
            activity.startActivity(intent)
        }

        /**
         * The receiver listens for this action only while the activity is resumed.
         */
        const val ACTION_STOP_AD: String = "PUB_STAR_ACTION_STOP_AD"

        private const val TAG_FORMAT: String = "format"
    }

    private val format by lazy {
        // Falls back to Interstitial, and so a 5-second countdown, when the extra is missing or
        // not an AdFormat.
        intent.getSerializableExtra(TAG_FORMAT) as? AdFormat ?: AdFormat.Interstitial
    }

    private val receiver: FinishActivityReceiver = FinishActivityReceiver(this)

    private fun getTimeFromFormat(format: AdFormat): Long = when (format) {
        AdFormat.Rewarded -> 15000
        else -> 5000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(R.layout.weldero_activity_full_ad, null, false)

        // Looks up a child view the layout must contain, failing with its resource name otherwise.
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(id)
                )

        // These two views are only checked for presence; the binding holds the other three.
        requireChild<ImageView>(R.id.ad_icon)
        requireChild<ConstraintLayout>(R.id.ad_view)
        val ivClose = requireChild<ImageView>(R.id.iv_close)
        val layoutAds = requireChild<FrameLayout>(R.id.layout_ads)
        val tvTime = requireChild<TextView>(R.id.tv_time)
        binding = FullScreenAdBinding(rootView as FrameLayout, ivClose, layoutAds, tvTime)
        setContentView(rootView)
        val view = viewWeakReference?.get()
        if (view == null) {
            finish()
            return
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        view.layoutParams = layoutParams
        binding.layoutAds.addView(view)
        // Posted so that isShowed and onAdShowed come after onCreate returns, with the ad view
        // already in the layout.
        binding.layoutAds.post {
            isShowed = true
            binding.layoutAds.visibility = View.VISIBLE
            fullScreenAdActivityListener?.onAdShowed()
        }
        // Built here but not started; the resume() call in onResume starts it, so the countdown
        // runs only while the activity is in the foreground.
        countDownTimer = PausableCountDownTimer(getTimeFromFormat(format), 1000,
            tick = {
                if (it > 0) {
                    if (binding.tvTime.visibility != View.VISIBLE) {
                        binding.tvTime.visibility =
                            View.VISIBLE
                    }
                    // Seconds are truncated: with 14,600 ms left, a rewarded ad shows "Reward in
                    // 14 seconds" and others show "14s".
                    if (format == AdFormat.Rewarded) {
                        binding.tvTime.text =
                            "Reward in ${it / 1000} seconds"
                    } else {
                        binding.tvTime.text = "${it / 1000}s"
                    }
                }
            }, finish = {
                binding.tvTime.visibility = View.GONE
                binding.ivClose.run {
                    // The close button appears only after the countdown ends; a tap reports
                    // onAdHide, then finish leads to onDestroy, which reports the listener's
                    // onDestroy.
                    setOnClickListener {
                        fullScreenAdActivityListener?.onAdHide()
                        finish()
                    }
                    visibility = View.VISIBLE
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Cancels the running CountDownTimer while remainingTime keeps the last ticked value, so
        // onResume continues from there.
        countDownTimer?.pause()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(receiver, IntentFilter(ACTION_STOP_AD))
        countDownTimer?.resume()
    }

    /**
     * Left empty so the back button cannot dismiss the ad.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

    }

    private lateinit var binding: FullScreenAdBinding

    private var countDownTimer: PausableCountDownTimer? = null

    /**
     * CountDownTimer cannot pause, so this cancels it and later builds a new one from
     * remainingTime; a 15,000 ms timer paused after a tick at 9,000 resumes as a fresh 9,000 ms
     * timer.
     */
    @Keep
    inner class PausableCountDownTimer(
        private val millisInFuture: Long,
        @field:Keep private val countDownInterval: Long,
        @field:Keep @JvmField val tick: (Long) -> Unit,
        @field:Keep @JvmField val finish: () -> Unit
    ) {
        @field:Keep @JvmField
        var remainingTime: Long = millisInFuture

        @get:Keep
        private var timer: CountDownTimer? = null

        @Keep
        private fun createTimer(time: Long): CountDownTimer {
            return object : CountDownTimer(time, countDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingTime = millisUntilFinished
                    tick(millisUntilFinished)
                }

                override fun onFinish() {
                    remainingTime = 0
                    finish()
                    // A finished timer is never rebuilt, because remainingTime is now 0 and
                    // start() requires it to be positive.
                    timer = null
                }
            }
        }

        @Keep
        fun start() {
            // Guard against running two timers at once, or again once finished.
            if (timer == null && remainingTime > 0) {
                timer = createTimer(remainingTime)
                timer?.start()
            }
        }

        @Keep
        fun pause() {
            timer?.cancel()
            timer = null
        }

        @Keep
        fun resume() {
            start()
        }

        @Keep
        fun cancel() {
            timer?.cancel()
            timer = null
        }
    }

    override fun onDestroy() {
        // Resets the shared companion state so that a later startFullAd call can show a new ad and
        // the old view and listener are released.
        isShowed = false
        viewWeakReference?.clear()
        viewWeakReference = null
        fullScreenAdActivityListener?.onDestroy()
        fullScreenAdActivityListener = null
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
