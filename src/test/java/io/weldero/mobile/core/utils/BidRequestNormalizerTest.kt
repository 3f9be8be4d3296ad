/*
 * Feeds BidRequestNormalizer.normalize a flat bid request and checks the result. Known keys move
 * under "request": app.package becomes app.bundle, cat becomes an array, and coppa moves to regs.
 * Unknown keys such as custom stay at the top level, and tagid joins the ad unit and config ids
 * with an underscore.
 */
package io.weldero.mobile.core.utils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BidRequestNormalizerTest {

    @Test
    fun normalizeMovesRequestKeysUnderRequestAndTagsThePlacement() {
        val input = JSONObject(
            """{"app":{"package":"com.example","coppa":1,"cat":"games","publisher":{"id":"p1"}},
               "device":{"ua":"x"},"tmax":500,"custom":"kept"}"""
        )
        // normalize returns a string, which is parsed back here so its fields can be checked.
        val out = JSONObject(BidRequestNormalizer.normalize(input, "unit-1", "cfg-1"))

        assertEquals("unit-1_cfg-1", out.getString("tagid"))
        assertEquals("kept", out.getString("custom"))
        assertFalse(out.has("app"))
        val request = out.getJSONObject("request")
        assertEquals(500, request.getInt("tmax"))
        assertEquals("com.example", request.getJSONObject("app").getString("bundle"))
        assertEquals("games", request.getJSONObject("app").getJSONArray("cat").getString(0))
        assertEquals(1, request.getJSONObject("regs").getInt("coppa"))
    }
}
