// Stand-in for Prebid Mobile (customised build: the OpenRTB request of an ORTB unit, shaped by the app's hooks).
// Test hook: OrtbRequestBuilder.getLastRequestJson() is the JSON of the last request built.
package org.prebid.mobile.rendering.networking.parameters;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.VideoPlacementType;
import org.prebid.mobile.api.rendering.networking.parameters.CustomGeoLocationParameterBuilder;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.custom.core.OrtbBidRequestOverrideHelper;
import org.prebid.mobile.rendering.models.openrtb.BidRequest;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Imp;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video;

/**
 * For an ORTB unit (banner c() / unit a() true) the build makes the request with one imp (id = the unit's fingerprint,
 * its banner sizes or its video, under the keys of the unit's impOrtbConfig), the app's bundle and the device, then
 * runs the app's hooks, which live in the app's source tree: CustomGeoLocationParameterBuilder(true) instead of the
 * plain geo builder, then OrtbBidRequestOverrideHelper.applyOrtbOverrides(input, context, configuration, screen).
 */
public final class OrtbRequestBuilder {

    private static final String TAG = "OrtbRequestBuilder";

    private static volatile JSONObject lastRequestJson;

    private OrtbRequestBuilder() {
    }

    /** The JSON of the last OpenRTB request built; null before any. */
    public static JSONObject getLastRequestJson() {
        return lastRequestJson;
    }

    /** Builds the OpenRTB request of an ORTB unit and returns its JSON. */
    public static JSONObject build(Context context, AdUnitConfiguration configuration) {
        AdRequestInput input = new AdRequestInput();
        BidRequest request = input.getBidRequest();
        request.appBundle = context.getPackageName();
        Imp imp = new Imp();
        imp.id = configuration.getFingerprint();
        try {
            String impOrtbConfig = configuration.getImpOrtbConfig();
            imp.impOrtbConfig = impOrtbConfig == null || impOrtbConfig.trim().isEmpty() ? null : new JSONObject(impOrtbConfig);
            if (configuration.isAdType(AdUnitFormat.BANNER)) {
                imp.banner = new JSONObject().put("format", formats(configuration));
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, "impOrtbConfig: " + e.getMessage());
        }
        if (configuration.isAdType(AdUnitFormat.VIDEO)) {
            imp.setVideo(video(configuration));
        }
        request.getImp().add(imp);
        new CustomGeoLocationParameterBuilder(true).appendBuilderParameters(input);
        OrtbBidRequestOverrideHelper.INSTANCE.applyOrtbOverrides(input, context, configuration, configuration.getScreen());
        lastRequestJson = input.getBidRequest().getJsonObject();
        return lastRequestJson;
    }

    private static JSONArray formats(AdUnitConfiguration configuration) throws JSONException {
        JSONArray formats = new JSONArray();
        for (AdSize size : configuration.getSizes()) {
            formats.put(new JSONObject().put("w", size.getWidth()).put("h", size.getHeight()));
        }
        return formats;
    }

    private static Video video(AdUnitConfiguration configuration) {
        Video video = new Video();
        video.mimes = new String[]{"video/mp4"};
        video.protocols = new int[]{2, 3, 5, 6};
        video.linearity = 1;
        video.placement = configuration.getPlacementType() == VideoPlacementType.IN_BANNER ? 2 : 5;
        AdSize size = configuration.getVideoParameters() != null ? configuration.getVideoParameters().getAdSize() : null;
        if (size == null && !configuration.getSizes().isEmpty()) {
            size = configuration.getSizes().get(0);
        }
        if (size != null) {
            video.w = size.getWidth();
            video.h = size.getHeight();
        }
        return video;
    }
}
