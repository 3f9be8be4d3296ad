package io.weldero.mobile.adapter.prebid.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.weldero.mobile.core.utils.LogUtils
import java.lang.ref.WeakReference

class PrebidInterstitialAdActivity : AppCompatActivity() {

    companion object {
        @JvmField
        var activityRef: WeakReference<PrebidInterstitialAdActivity>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A static weak reference lets other code reach the live instance without keeping it from
        // being garbage collected.
        activityRef = WeakReference(this)
        // Only "Stop" finishes the activity. Any other action, or none, sends the task to the
        // background.
        when (intent?.action) {
            "Show" -> {
                LogUtils.d("call Show")
                moveTaskToBack(true)
            }

            "Stop" ->{
               finish()
            }

            else -> {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * Repeat intents delivered to an existing instance follow the same action rules as onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("action " + intent.action)
        when (intent.action) {
            "Show" -> {
                moveTaskToBack(true)
            }

            "Stop" ->{
                finish()
            }

            else -> moveTaskToBack(true)
        }
    }

    // Back navigation is intentionally ignored.
    override fun onBackPressed() {
    }


    override fun onDestroy() {
        activityRef?.clear()
        activityRef = null
        super.onDestroy()
    }
}
