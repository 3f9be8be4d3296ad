/*
 * Tracks delayed refresh runnables posted on views, keyed by view, so that adding a refresh
 * cancels pending ones with the same or a higher index.
 */
package io.weldero.mobile.core.utils

import android.view.View
import androidx.annotation.Keep

@Keep
object RefreshTimeProvider {

    @Keep
    data class RefreshTime(
        val index: Long,
        val runnable: Runnable
    )

    private val refreshesByView = HashMap<View, MutableList<RefreshTime>>()

    fun add(view: View, refreshTime: RefreshTime, timeDelay: Long) {
        val staleViews = mutableListOf<View>()

        /**
         * Every add drops views that are no longer attached or shown from tracking.
         */
        refreshesByView.keys.forEach { watchedView ->
            if (!watchedView.isAttachedToWindow || !watchedView.isShown) {
                staleViews.add(watchedView)
            }
        }
        refreshesByView.keys.removeAll(staleViews.toSet())

        /**
         * An index of -1 only prunes; nothing is scheduled.
         */
        if (refreshTime.index == -1L) return
        (refreshesByView[view] ?: mutableListOf(refreshTime).also { refreshesByView[view] = it }).let { list ->
            val listRemove = mutableListOf<RefreshTime>()
            list.forEach { item ->
                if (item.index >= refreshTime.index){
                    listRemove.add(item)
                }
            }
            listRemove.forEach { item -> view.removeCallbacks(item.runnable) }
            list.removeAll(listRemove)
        }
        view.removeCallbacks(refreshTime.runnable)
        refreshesByView[view]?.add(refreshTime)
        view.postDelayed(refreshTime.runnable, timeDelay)
    }

}
