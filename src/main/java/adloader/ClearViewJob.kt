/*
 * Removes all child views from the request's view, if it has one.
 */
package adloader

import io.weldero.mobile.core.base.AdRequest

class ClearViewJob(private val request: AdRequest) {
    operator fun invoke() {
        request.view?.removeAllViews()
    }
}
