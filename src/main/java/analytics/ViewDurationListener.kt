/*
 * Measures how long a view stays attached to a window and reports that span once, on the first
 * detach.
 */
package analytics

import android.view.View

class ViewDurationListener(
    view: View,
    val adUnit: String,
    val screen: String?
) : View.OnAttachStateChangeListener {

    /**
     * -1 marks that no attach span is open; a view already attached at creation starts timing
     * immediately.
     */
    var attachedAtMillis: Long =
        if (view.isAttachedToWindow) System.currentTimeMillis() else -1L

    override fun onViewAttachedToWindow(v: View) {
        if (attachedAtMillis <= 0L) {
            attachedAtMillis = System.currentTimeMillis()
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Unregistering this listener and removing the view from the tracker lets a later track
        // call register the view afresh. For example, attach at 1000 ms and detach at 4500 ms
        // reports 3500.
        v.removeOnAttachStateChangeListener(this)
        ImpressionTracker.trackedViews.remove(v)
        if (attachedAtMillis > 0L) {
            val elapsed = System.currentTimeMillis() - attachedAtMillis
            attachedAtMillis = -1L
            if (elapsed > 0L) {
                MetricsReporter.reportDisplayTime(adUnit, screen, elapsed)
            }
        }
    }

}
