/*
 * Geo builder that, when mapLocationToCustom is true, replaces the request device's geo with one
 * holding Utils.GEO as country and type 2, skipping the parent's location logic; otherwise it
 * defers to the parent.
 */
package org.prebid.mobile.api.rendering.networking.parameters

import io.weldero.mobile.core.utils.Utils
import org.prebid.mobile.rendering.models.openrtb.bidRequests.devices.Geo
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.prebid.mobile.rendering.networking.parameters.GeoLocationParameterBuilder

class CustomGeoLocationParameterBuilder(
    @JvmField val mapLocationToCustom: Boolean
) : GeoLocationParameterBuilder() {

    override fun appendBuilderParameters(input: AdRequestInput?) {
        if (mapLocationToCustom) {
            val geo = Geo().apply {
                country = Utils.GEO
                type = 2
            }
            // If input, its bid request or its device is null, nothing is set.
            input?.bidRequest?.device?.geo = geo
            return
        }

        super.appendBuilderParameters(input)
    }
}
