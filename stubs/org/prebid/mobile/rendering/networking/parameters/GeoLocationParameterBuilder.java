// Stand-in for Prebid Mobile (GeoLocationParameterBuilder): fills device.geo of a bid request.
package org.prebid.mobile.rendering.networking.parameters;

import org.prebid.mobile.rendering.models.openrtb.bidRequests.devices.Geo;

import java.util.Locale;

/** With no location source in the stand-in, the geo is the device locale's country (ISO-3166 alpha-3), type 2. */
public class GeoLocationParameterBuilder {

    public void appendBuilderParameters(AdRequestInput adRequestInput) {
        if (adRequestInput == null || adRequestInput.getBidRequest() == null
                || adRequestInput.getBidRequest().getDevice() == null) {
            return;
        }
        String country;
        try {
            country = Locale.getDefault().getISO3Country();
        } catch (RuntimeException e) {
            country = "";
        }
        if (country.isEmpty()) {
            return;
        }
        Geo geo = new Geo();
        geo.country = country;
        geo.type = 2;
        adRequestInput.getBidRequest().getDevice().setGeo(geo);
    }
}
