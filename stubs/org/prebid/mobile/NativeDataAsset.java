// Stand-in for Prebid Mobile (NativeDataAsset): a data asset (CTA, description, sponsor) of a native request.
package org.prebid.mobile;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeDataAsset extends NativeAsset {

    /**
     * Only three types here; the library's enum also has other OpenRTB data types, such as rating
     * and price.
     */
    public enum DATA_TYPE {
        SPONSORED(1),
        DESC(2),
        CTATEXT(12);

        private final int id;

        DATA_TYPE(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    private DATA_TYPE dataType;
    private int len;

    public DATA_TYPE getDataType() {
        return dataType;
    }

    public void setDataType(DATA_TYPE dataType) {
        this.dataType = dataType;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    @Override
    public JSONObject getAssetJsonObject(int id) throws JSONException {
        JSONObject data = new JSONObject();
        if (dataType != null) {
            data.put("type", dataType.getID());
        }
        if (len > 0) {
            data.put("len", len);
        }
        return super.getAssetJsonObject(id).put("data", data);
    }
}
