/*
 * Records an impression for an ad unit shown in the given container on the given screen each time
 * run is called.
 */
package adloader

import analytics.ImpressionTracker
import android.view.ViewGroup

class BannerAttachTask(
    private val adUnit: String,
    private val container: ViewGroup,
    private val screen: String
) {

    fun run() {
        ImpressionTracker.track(container, adUnit, screen)
    }

}
