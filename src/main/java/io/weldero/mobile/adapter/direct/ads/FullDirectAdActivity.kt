/*
 * Shows a Direct ad full screen. The caller stores a DirectAdRenderer in activeAdRef before
 * launching, and onCreate shows its view or finishes at once if the reference is empty. A
 * TickTimer counts down closeTime, updates the time label on each tick and reveals the close
 * button at the end. onPause and onResume stop and rebuild its timer.
 */
package io.weldero.mobile.adapter.direct.ads

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import ad.banner.AdCountdownTimer
import ad.banner.DirectAdRenderer
import ad.banner.TickTimer

import io.weldero.mobile.ads.R

import java.lang.ref.WeakReference

class FullDirectAdActivity : AppCompatActivity() {

    private val timeView by lazy { findViewById<TextView>(R.id.tv_time) }

    private val closeView by lazy { findViewById<ImageView>(R.id.iv_close) }

    private val adType by lazy {
        intent.getStringExtra("type")
    }

    private var countdown: TickTimer? = null

    companion object {
        @JvmField
        var activeAdRef: WeakReference<DirectAdRenderer>? = null
        @JvmField
        var isShowing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val renderer = activeAdRef?.get()
        if (renderer == null) {
            finish()
            return
        }
        isShowing = true
        setContentView(renderer.adView)
        // For test ads, the body text is a format string filled in with the type extra.
        if (renderer.adContent.data.isTestAd) {
            val ad = findViewById<TextView>(R.id.ad_body)
            ad.text = renderer.adContent.data.body.format(adType)
        }
        // With no closeTime, the close button appears after 5000 ms.
        this.countdown = TickTimer(
            renderer.adContent.data.closeTime ?: 5000L,
            tick = {
                updateCountdown(it)
            },
            finish = {
                showCloseButton()
            },
        )
        // Back closes the ad as the close button does, so the caller also gets onAdHide.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onCloseClicked(closeView)
        })
    }

    override fun onPause() {
        super.onPause()
        // Cancelling on pause keeps the countdown from running while hidden. onResume resumes it
        // from the interval left.
        countdown?.let {
            it.timer?.cancel()
            it.timer = null
        }
    }

    override fun onResume() {
        super.onResume()
        countdown?.let {
            // The timer is recreated from the time left when it was stopped
            if (it.timer == null) {
                val timer = AdCountdownTimer(it.interval, it)
                timer.start()
                it.timer = timer
            }
        }
    }

    override fun onDestroy() {
        // Clearing the shared reference means a later launch finishes at once unless a new
        // renderer is stored first.
        activeAdRef?.clear()
        isShowing = false
        countdown?.let {
            it.timer?.cancel()
            it.timer = null
        }
        super.onDestroy()
    }

    private fun updateCountdown(millisLeft: Long) {
        if (millisLeft > 0) {
            if (timeView.visibility != View.VISIBLE) {
                timeView.visibility = View.VISIBLE
            }
            if (adType == "rewarded") {
                // Integer division truncates, so 4999 ms left reads Reward in 4 seconds, and 999
                // ms reads 0.
                timeView.text = "Reward in ${millisLeft / 1000} seconds"
            } else {
                timeView.text = "${millisLeft / 1000}s"
            }
        } else {
            // At zero or below, only rewarded ads change the text. Other types keep the last
            // seconds value until showCloseButton hides the label.
            if (timeView.visibility != View.VISIBLE) {
                timeView.visibility = View.VISIBLE
            }
            if (adType == "rewarded") {
                timeView.text = "Rewarded"
            }
        }
    }

    private fun showCloseButton() {
        timeView.visibility = View.GONE
        // The click listener is attached only here, so the close icon does nothing before the
        // countdown ends. Back press is the only earlier exit.
        closeView.setOnClickListener { onCloseClicked(it) }
        closeView.visibility = View.VISIBLE
    }

    private fun onCloseClicked(view: View) {
        val renderer = activeAdRef?.get()
        renderer?.hideCallback?.onAdHide()
        finish()
    }
}
