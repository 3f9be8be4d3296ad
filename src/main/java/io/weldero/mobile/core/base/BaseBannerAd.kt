/*
 * Banner-style ad base that adds view helpers on top of BaseAdTimeOutAndMaxShow. These helpers are
 * a placeholder shimmer chosen by AdTag and an overlay shown only in admin mode that prints
 * toLog(). It also owns a main-thread coroutine scope tied to its own Job. Permission to show is
 * delegated to checkIndexShow from the parent class.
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
import com.facebook.shimmer.ShimmerFrameLayout
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Keep
abstract class BaseBannerAd(
        id: String, adCode: String, appKeyId: String,
        timeDelay: Long,
        timeOut: Long,
        maxShow: Long,
) : BaseAdTimeOutAndMaxShow(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * The Job is the parent of scopeMain, so cancelling it cancels every coroutine launched in
     * that scope.
     */
    private val job = Job()
    val scopeMain = CoroutineScope(Dispatchers.Main + job)

    /**
     *
     * Hiển thị View Shimmer Loading mẫu quảng cáo
     * @param activity: Activity của App đang sử dụng
     * @param viewLayout: Chỗ đổ quảng cáo sẽ thay thế bằng shimmer loading
     * @param colorCTA: Màu nút call to action
     * @param backgroundResource: Background của nguyên khung shimmer
     */
    fun loadShimmerLoading(
            activity: Context,
            viewLayout: ViewGroup,
            colorCTA: Int = -1,
            backgroundResource: Int = -1,
            adTag: BannerAdRequest.AdTag? = BannerAdRequest.AdTag.Small
    ): View {
        // Big maps to the big native shimmer and Medium to the medium banner. Small, null and any
        // other tag fall back to the small banner layout.
        val layoutShimmer =
                when (adTag) {
                    BannerAdRequest.AdTag.Big -> R.layout.weldero_shimmer_native_big
                    BannerAdRequest.AdTag.Medium -> R.layout.weldero_shimmer_banner_medium
                    else -> R.layout.weldero_shimmer_banner_small
                }
        // The view is inflated without a parent, so the root's layout attributes are dropped and
        // viewLayout's default layout params apply when it is added.
        val shimmerLayout = LayoutInflater.from(activity)
                .inflate(layoutShimmer, null) as ShimmerFrameLayout
        // The container is cleared first so the shimmer replaces whatever it held instead of
        // stacking on it.
        viewLayout.removeAllViews()
        // The value -1 means keep the layout's colours. The ?. skips the button or label when the
        // chosen layout lacks that id.
        if (colorCTA != -1) {
            shimmerLayout.findViewById<Button>(R.id.ad_call_to_action)?.backgroundTintList =
                    ColorStateList.valueOf(colorCTA)
            shimmerLayout.findViewById<TextView>(R.id.tv_ads)?.backgroundTintList =
                    ColorStateList.valueOf(colorCTA)
        }
        // The value -1 likewise keeps the layout's own background.
        if (backgroundResource != -1) {
            shimmerLayout.setBackgroundResource(backgroundResource)
        }
        viewLayout.addView(shimmerLayout)
        // The shimmer is returned so the caller can later remove or stop it.
        return shimmerLayout
    }

    fun addDebugView(context: Context, viewLayout: ViewGroup) {
        // Outside admin mode this adds nothing.
        if (LogUtils.isAdminMode()) {
            val view = TextView(context)
            view.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.setBackgroundColor(Color.parseColor("#99000000"))
            view.text = toLog()
            view.setTextColor(Color.WHITE)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            view.gravity = Gravity.START
            // Converts 2dp to pixels. On a density of 3.0 that is 6px, giving 30px of start
            // padding and 6px on the other sides.
            val px2 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    view.resources.displayMetrics
            ).toInt()
            view.setPadding(px2 * 5, px2, px2, px2)
            // The lambda's view is the tapped overlay itself, so a tap removes it from viewLayout.
            view.setOnClickListener { view -> viewLayout.removeView(view) }
            viewLayout.addView(view)
        }
    }

    override fun isAllowShow() = checkIndexShow()
}
