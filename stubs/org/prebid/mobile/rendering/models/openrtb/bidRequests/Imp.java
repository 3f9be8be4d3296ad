// Stand-in for Prebid Mobile (Imp): one OpenRTB impression of a bid request.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video;

public class Imp {

    private Video video;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (video != null) {
            json.put("video", video.getJsonObject());
        }
        return json;
    }
}
