/*
 * Full-screen activity that hosts an HTML interstitial. It takes its web view, manager and ad view
 * from static pending fields set by CustomInterstitialManager and wraps them in a
 * CustomAdInterstitial on a black root. On destroy it restores MRAID state, reports the close and
 * clears the handoff fields. A weak static reference to the live instance lets finishCurrent close
 * it from other code.
 */
package org.prebid.mobile.api.rendering.interstitial

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.CustomInterstitialView
import org.prebid.mobile.rendering.interstitial.DialogEventListener
import org.prebid.mobile.rendering.views.webview.WebViewBase

class InterstitialAdActivity : Activity() {
    private var interstitial: CustomAdInterstitial? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recorded before the null check, so finishCurrent can still reach an instance that
        // finishes at once.
        activityRef = WeakReference<InterstitialAdActivity>(this)

        val web = pendingWebView
        val mgr = pendingManager
        val container = pendingView

        // Any missing handoff value means there is nothing to show, so the activity closes
        // immediately.
        if (web == null || mgr == null || container == null) {
            finish()
            return
        }

        val root = FrameLayout(this)
        root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        root.setBackgroundColor(Color.BLACK)

        // This IS the real interstitial (CustomAdInterstitial), not dialog
        val closeable = CustomAdInterstitial(
            this,
            web,
            container,
            mgr
        )

        closeable.visibility = View.VISIBLE
        container.visibility = View.VISIBLE

        root.addView(closeable)
        setContentView(root)

        interstitial = closeable
    }

    override fun onDestroy() {
        super.onDestroy()

        val closeable = interstitial
        if (closeable != null) {
            try {
                // An MRAID ad with a displayed view is set back to the default state, and its web
                // view is detached from this activity's layout before the activity goes away.
                if (closeable.webView.isMRAID() && closeable.displayView != null) {
                    closeable.webView.getMRAIDInterface().onStateChange("default")
                    closeable.webView.detachFromParent()
                }
            } catch (e: Exception) {
                LogUtil.error(
                    "CustomAdInterstitial",
                    "Interstitial ad closed but post-close events failed: ${Log.getStackTraceString(e)}"
                )
            }
            // Listeners get CLOSED even when the MRAID steps above failed.
            closeable.dialogListener?.onEvent(DialogEventListener.EventType.CLOSED)
            try {
                closeable.broadcastReceiver.unregister()
            } catch (e: IllegalArgumentException) {
                LogUtil.error(
                    "AdBaseView",
                    Log.getStackTraceString(e)
                )
            }
        }
        interstitial = null

        // Cleared only if it still points here, so a newer instance's reference survives this
        // one's later destroy.
        if (activityRef != null && activityRef!!.get() === this) {
            activityRef = null
        }

        pendingWebView = null
        pendingManager = null
        pendingView = null
    }

    companion object {
        @JvmField
        var pendingWebView: WebViewBase? = null

        @JvmField
        var pendingManager: CustomInterstitialManager? = null

        @JvmField
        var pendingView: CustomInterstitialView? = null

        var activityRef: WeakReference<InterstitialAdActivity>? = null

        @JvmStatic
        fun finishCurrent() {
            val ref = activityRef
            val act = if (ref != null) ref.get() else null
            if (ref == null || act == null) {
                return
            }
            act.runOnUiThread {
                act.finish()
            }
        }
    }
}
