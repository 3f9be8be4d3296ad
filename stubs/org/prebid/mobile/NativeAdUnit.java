// Stand-in for Prebid Mobile (NativeAdUnit): a native ad unit and the assets it asks for.
package org.prebid.mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

import java.util.ArrayList;
import java.util.List;

public class NativeAdUnit {

    protected final AdUnitConfiguration configuration = new AdUnitConfiguration();
    private final List<NativeAsset> assets = new ArrayList<>();

    public NativeAdUnit(String configId) {
        configuration.setConfigId(configId);
    }

    public void addAsset(NativeAsset asset) {
        if (asset != null) {
            assets.add(asset);
        }
    }

    /** The OpenRTB native request of this unit (assets numbered from 1 in the order added). */
    public JSONObject getNativeRequest() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < assets.size(); i++) {
                array.put(assets.get(i).getAssetJsonObject(i + 1));
            }
            return new JSONObject().put("ver", "1.2").put("assets", array);
        } catch (JSONException e) {
            LogUtil.error("NativeAdUnit", "native request: " + e.getMessage());
            return new JSONObject();
        }
    }
}
