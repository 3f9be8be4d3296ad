/*
 * Shows a bottom-aligned, nearly full-width panel that closes when its root is tapped. In admin
 * mode it also displays a log text passed in the launching intent. While open it listens through
 * LocalBroadcastManager for the close-test-mode action, and it unregisters in onDestroy. Every
 * close path skips the exit animation; the companion helpers call super.finish through superFinish
 * and then clear the transition.
 */
package io.weldero.mobile.testmode

import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.weldero.mobile.ads.databinding.ActivityTestModeBinding
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.utils.LogUtils
import app.testmode.TestModeReceiver

class TestModeActivity : AppCompatActivity() {
    lateinit var binding: ActivityTestModeBinding
    /**
     * Created together with the activity; registered in onCreate and unregistered in onDestroy.
     */
    val logReceiver = TestModeReceiver(this)

    companion object {
        var activeCount = 0
        // Closes through superFinish, so the overridden finish is bypassed and the transition is
        // cleared here instead.
        private fun closeActivity(activity: TestModeActivity, v: View) = with(activity) {
            superFinish()
            overridePendingTransition(0, 0)
        }

        private fun removeLogAndClose(
            rootView: ViewGroup,
            textView: TextView,
            activity: TestModeActivity,
            v: View
        ) = with(activity) {
            rootView.removeView(textView)
            superFinish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregister failures are printed rather than thrown, so they do not propagate out of
            // onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.guide_dialog_fade_in, 0)
        val rootView = layoutInflater.inflate(R.layout.weldero_activity_test_mode, null, false)
            ?: throw NullPointerException("rootView")
        binding = ActivityTestModeBinding(rootView as ConstraintLayout)
        setContentView(binding.root)
        binding.root.setOnClickListener(fun(it: View) = closeActivity(this, it))

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM

        // Width is the display width minus 18dp rounded to pixels. For example, at density 2.75
        // the margin is (49.5 + 0.5).toInt() = 50, so a 1080 px display gives 1030.
        layoutParams.width =
            ((getSystemService(WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.width ?: -1) -
                (18 * resources.displayMetrics.density + 0.5f).toInt() // Subtracting 18dp total margin
        window.setLayout(
            layoutParams.width,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        window.attributes = layoutParams
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        addLogView(binding.root)

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(logReceiver, IntentFilter("ACTION_CLOSE_TEST_MODE"))
    }

    fun addLogView(rootView: ConstraintLayout) {
        if (!LogUtils.isAdminMode) return

        // Programmatically create a TextView
        val textView = TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundColor(Color.parseColor("#99000000"))
            // The text comes from the TEST_MODE_LOG extra; if that extra is absent, the view shows
            // no text.
            text = intent.getStringExtra("TEST_MODE_LOG")
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.START
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics
            ).toInt()
            // 2dp is converted to whole pixels, and the left padding is five times that; for
            // example, at density 3 it is 30 px, with 6 px on the other sides.
            setPadding(padding * 5, padding, padding, padding)
            // Add click listener
            setOnClickListener {
                removeLogAndClose(rootView, this, this@TestModeActivity, it)
            }
        }

        // Add the TextView to the layout
        rootView.addView(textView)
    }

    /**
     * Exposes super.finish to the companion helpers, which cannot call super themselves.
     */
    private fun superFinish() = super.finish()
}
