package adloader

import analytics.ImpressionTracker
import android.view.ViewGroup

class BannerAttachTask(
    private val tag: String,
    private val container: ViewGroup,
    private val label: String
) {

    /**
     * Only records an impression for the container. No view is added or changed.
     */
    fun run() {
        ImpressionTracker.track(container, tag, label)
    }

}
