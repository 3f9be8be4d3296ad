// Stand-in for Prebid Mobile (NativeTitleAsset): the title asset of a native request.
package org.prebid.mobile;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeTitleAsset extends NativeAsset {

    private int length;

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public JSONObject getAssetJsonObject(int id) throws JSONException {
        return super.getAssetJsonObject(id).put("title", new JSONObject().put("len", length));
    }
}
