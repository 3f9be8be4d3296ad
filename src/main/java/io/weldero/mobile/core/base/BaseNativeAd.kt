/*
 * Base for native ads, which draw into a caller-supplied ViewGroup rather than a full-screen
 * window. A shimmer placeholder or a custom loading view fills the container until the ad is
 * ready. In admin mode, a tappable debug overlay can be laid on top. Show permission relies on the
 * index check alone.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import com.facebook.shimmer.ShimmerFrameLayout

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.mediation.internal.WeldeRoNativeAd
import io.weldero.mobile.core.utils.LogUtils

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Keep
abstract class BaseNativeAd(
    id: String, adCode: String, appKeyId: String, timeDelay: Long, timeOut: Long, maxShow: Long
) : BaseAdTimeOutAndMaxShow(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * scopeMain runs on the main dispatcher under this job, so cancelling the job would cancel
     * everything launched in scopeMain.
     */
    private val job: CompletableJob = Job()
    val scopeMain = CoroutineScope(Dispatchers.Main + job)
    /**
     * Holds -1 until setLastShowTime is called.
     */
    private var lastShowTime =-1L

    fun setLastShowTime(time: Long) {
        lastShowTime = time
    }

    fun loadShimmerNative(
        activity: Context, viewLayout: ViewGroup, resource: Int, colorCTA: Int = -1, backgroundResource: Int = -1
    ) {
        // The layout is inflated with a null parent, so the root's XML layout params are ignored.
        // The cast throws ClassCastException if the root is not a ShimmerFrameLayout.
        val view =
            (LayoutInflater.from(activity).inflate(resource, null) as ShimmerFrameLayout).apply {
                viewLayout.removeAllViews()
                // -1 means keep the default tint. Opaque white is also -1 as an Int, so white is
                // treated the same way.
                if (colorCTA != -1) {
                   // findViewById returns null when a layout lacks the id, and ?.apply then skips
                   // that view.
                   findViewById<Button>(R.id.ad_call_to_action)?.apply {
                        backgroundTintList = ColorStateList.valueOf(colorCTA)
                    }
                    findViewById<TextView>(R.id.tv_ads)?.apply {
                        backgroundTintList = ColorStateList.valueOf(colorCTA)
                    }
                }
                // -1 means keep the layout's own background.
                if (backgroundResource != -1) {
                    setBackgroundResource(backgroundResource)
                }
            }
        viewLayout.addView(view)
    }

    /**
     * Replaces the container's contents with the caller's view. Android's addView throws if that
     * view already has a parent.
     */
    fun loadLoadingView(view: View, viewLayout: ViewGroup) {
        viewLayout.removeAllViews()
        viewLayout.addView(view)
    }

    fun addDebugView(context: Context, viewLayout: ViewGroup) {
        if (LogUtils.isAdminMode()) {
            val view = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.parseColor("#99000000"))
                text = toLog()
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                gravity = Gravity.START
                // The 2dp value is converted to pixels. For example, at density 2 this gives 4px,
                // so the left padding is 20px and the other sides are 4px.
                val dimens = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics
                ).toInt()
                setPadding(dimens * 5, dimens, dimens, dimens)
                // Tapping removes only the overlay and leaves the ad beneath it in place.
                setOnClickListener {
                    viewLayout.removeView(this)
                }
            }
            viewLayout.addView(view)
        }
    }
    override fun isAllowShow(): Boolean {
        // Native ads skip the load-time and shown-flag checks that the other formats here add.
        return checkIndexShow()
    }

    /**
     * Returns null unless a subclass overrides it. The annotation limits callers to the library
     * group.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    open fun toWeldeRoNativeAd(): WeldeRoNativeAd? = null
}
