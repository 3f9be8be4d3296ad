// Stand-in for Prebid Mobile (Imp): one OpenRTB impression of a bid request.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video;

import java.util.Iterator;

/** The customised build lays the unit's impOrtbConfig keys (tagid, request...) under the imp's own id/banner/video. */
public class Imp {

    public String id;
    public JSONObject banner;
    public JSONObject impOrtbConfig;
    private Video video;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Writes only id, banner and video over impOrtbConfig's keys. Prebid Mobile's Imp also writes
     * fields such as instl, secure and ext.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (impOrtbConfig != null) {
            for (Iterator<String> keys = impOrtbConfig.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, impOrtbConfig.opt(key));
            }
        }
        if (id != null) {
            json.put("id", id);
        }
        if (banner != null) {
            json.put("banner", banner);
        }
        if (video != null) {
            json.put("video", video.getJsonObject());
        }
        return json;
    }
}
