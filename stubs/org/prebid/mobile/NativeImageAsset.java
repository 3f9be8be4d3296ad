// Stand-in for Prebid Mobile (NativeImageAsset): an image asset (icon, main or custom) of a native request.
package org.prebid.mobile;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeImageAsset extends NativeAsset {

    public enum IMAGE_TYPE {
        ICON(1),
        MAIN(3),
        CUSTOM(500);

        private final int id;

        IMAGE_TYPE(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    private final int minWidth;
    private final int minHeight;
    private final int width;
    private final int height;
    private IMAGE_TYPE imageType;

    public NativeImageAsset(int minWidth, int minHeight, int width, int height) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.width = width;
        this.height = height;
    }

    public IMAGE_TYPE getImageType() {
        return imageType;
    }

    public void setImageType(IMAGE_TYPE imageType) {
        this.imageType = imageType;
    }

    @Override
    public JSONObject getAssetJsonObject(int id) throws JSONException {
        JSONObject img = new JSONObject().put("wmin", minWidth).put("hmin", minHeight).put("w", width).put("h", height);
        if (imageType != null) {
            img.put("type", imageType.getID());
        }
        return super.getAssetJsonObject(id).put("img", img);
    }
}
