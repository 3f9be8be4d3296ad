// Stand-in for Prebid Mobile (NativeAsset): one asset of an OpenRTB native request.
package org.prebid.mobile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeAsset {

    private boolean required;

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** The asset as it goes into the request's "assets" array. */
    public JSONObject getAssetJsonObject(int id) throws JSONException {
        return new JSONObject().put("id", id).put("required", required ? 1 : 0);
    }
}
