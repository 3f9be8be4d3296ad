/*
 * Extends the base video impression so that its JSON also carries a "companiontype" array built
 * from the fixed companionTypes values; the override helper swaps each imp's video for one of
 * these.
 */
package org.prebid.mobile.api.rendering.models.openrtb.bidRequests

import org.json.JSONArray
import org.json.JSONObject
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video

class VideoORTB26 : Video() {
    @JvmField
    val companionTypes = intArrayOf(1, 2)

    override fun getJsonObject(): JSONObject? {
        // If the base object is null, null is returned and no companiontype is added.
        val jsonObject = super.getJsonObject() ?: return null
        val jsonArray = JSONArray()
        for (type in companionTypes) {
            jsonArray.put(type)
        }
        jsonObject.put("companiontype", jsonArray)
        return jsonObject
    }
}
