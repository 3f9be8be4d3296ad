/*
 * Rewrites an ad request's bid request before it is sent. It reads override JSON from the ad
 * unit's impOrtbConfig and adds an sdkReport block under ext.weldero. It replaces each video imp
 * with a VideoORTB26 whose bitrate range comes from the ad or screen size, the device tier and the
 * network. It then wraps the request so that the overrides are layered onto its JSON.
 * applyOrtbOverrides drives the whole process: parseOrtbOverridesFromImpConfig and
 * mergeSdkReportInExt build the ParsedOrtbOverrides first, and mergeJson does the deep merges both
 * there and inside the wrapper. The object keeps no state between calls.
 */
package org.prebid.mobile.custom.core

import android.content.Context
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.NetworkTimeouts
import io.weldero.mobile.core.utils.PlatformInfo
import io.weldero.mobile.core.utils.PriorityLevel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.rendering.models.openrtb.bidRequests.VideoORTB26
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.models.openrtb.BidRequest
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput

internal object OrtbBidRequestOverrideHelper {

    /**
     * Mutates input in place: imp videos are replaced and input.bidRequest is swapped for a
     * wrapper. The imps must therefore exist before this runs.
     */
    fun applyOrtbOverrides(input: AdRequestInput, context: Context, configuration: AdUnitConfiguration?, screen: String?) {
        val overrides = parseOrtbOverridesFromImpConfig(configuration?.impOrtbConfig)
        // After this step, request is non-null unless building the sdkReport throws, because a
        // null request becomes a bare object holding only ext.
        overrides.request = mergeSdkReportInExt(overrides.request, screen)
        val videoOverrides = overrides.video
        // videoKeys only feeds the debug log. It mirrors the "is set" rules used when building the
        // video below: a scalar must be non-null and an array non-empty.
        val videoKeys = ArrayList<String>()
        if (videoOverrides.minBitrate != null) videoKeys.add("minbitrate")
        if (videoOverrides.maxBitrate != null) videoKeys.add("maxbitrate")
        if (videoOverrides.width != null) videoKeys.add("w")
        if (videoOverrides.height != null) videoKeys.add("h")
        if (videoOverrides.linearity != null) videoKeys.add("linearity")
        if (videoOverrides.placement != null) videoKeys.add("placement")
        if (videoOverrides.apiFrameworks.isNotEmpty()) videoKeys.add("api")
        if (videoOverrides.protocols.isNotEmpty()) videoKeys.add("protocols")
        if (videoOverrides.playbackMethods.isNotEmpty()) videoKeys.add("playbackmethod")
        if (videoOverrides.mimes.isNotEmpty()) videoKeys.add("mimes")
        LogUtils.d("[ORTB Override] requestKeys=${overrides.request?.keys()?.asSequence()?.toList() ?: "[]"} videoKeys=$videoKeys")
        val network = NetworkTimeouts.getNetworkTimeout(context)
        val cpu = Runtime.getRuntime().availableProcessors()
        val maxMemory = Runtime.getRuntime().maxMemory()
        val maxMemoryMb = maxMemory / (1024 * 1024)
        // The tier comes from core count and max heap. For example, 8 cores and 4096 MB give HIGH.
        // 6 cores and 4096 MB give MID, because HIGH needs more than 6 cores. 4 cores give LOW
        // whatever the memory.
        val deviceTier: PriorityLevel = if (cpu > 4 && maxMemoryMb > 1024) {
            if (cpu > 6 && maxMemoryMb > 2048) {
                PriorityLevel.HIGH
            } else {
                PriorityLevel.MID
            }
        } else {
            PriorityLevel.LOW
        }
        var videoAdSize: AdSize? = null
        if (configuration?.videoParameters != null) {
            videoAdSize = configuration.videoParameters.adSize
        }

        // The ad unit's video size wins. Without it, the full display size in pixels is used, so
        // screenWidth and screenHeight below may describe the ad rather than the screen.
        val adSize = if (videoAdSize != null) {
            AdSize(videoAdSize.width, videoAdSize.height)
        } else {
            val displayMetrics = context.resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            AdSize(width, height)
        }
        LogUtils.d("adSize : $adSize")
        val screenWidth = adSize.width
        val screenHeight = adSize.height

        // Bitrate cap from screen height, device tier and network
        val bitrateCapByScreenSize = when {
            screenHeight <= 240 -> 400
            screenHeight <= 360 -> 800
            screenHeight <= 480 -> 1200
            screenHeight <= 720 -> 2500
            else -> 5000 // Higher resolutions
        }

        val bitrateCapByPerformanceTier = when (deviceTier) {
            PriorityLevel.LOW -> 1200
            PriorityLevel.MID -> 2500
            PriorityLevel.HIGH -> 5000 // High tier
        }

        // The cap is the smallest of the three. For example, height 720 (2500), MID tier (2500)
        // and a network value of 3000 give 2500.
        val bitrateCap =
            minOf(network, minOf(bitrateCapByScreenSize, bitrateCapByPerformanceTier))

        val percentage = 0.2f
        // The floor is 20% of the cap but never below 150: a cap of 2500 gives 500, while a cap of
        // 400 gives 80, which is raised to 150.
        val minBitrateRaw = (bitrateCap * percentage).toInt()
        val minBit = minBitrateRaw.coerceAtLeast(150)

        val list = input.bidRequest.imp
        LogUtils.d("list : $list")
        val originalRequest = input.bidRequest
        // A null imp list is treated as empty. Null imps and imps without video are left as they
        // are.
        for (imp in list ?: emptyList()) {
            val video = imp?.video
            if (video != null) {
                // Copies the existing video's fields and sets the computed bitrates unless they
                // are overridden. It then applies each override that is set; arrays are replaced
                // wholesale, and only when the override array is non-empty.
                val videoOverride = VideoORTB26().apply {
                    api = video.api
                    mimes = video.mimes
                    protocols = video.protocols
                    w = video.w
                    h = video.h
                    linearity = video.linearity
                    placement = video.placement
                    playbackmethod = video.playbackmethod
                    minbitrate = overrides.video.minBitrate ?: minBit
                    maxbitrate = overrides.video.maxBitrate ?: bitrateCap
                    overrides.video.width?.let { this.w = it }
                    overrides.video.height?.let { this.h = it }
                    overrides.video.linearity?.let { this.linearity = it }
                    overrides.video.placement?.let { this.placement = it }
                    if (overrides.video.apiFrameworks.isNotEmpty()) api = overrides.video.apiFrameworks
                    if (overrides.video.protocols.isNotEmpty()) protocols = overrides.video.protocols
                    if (overrides.video.playbackMethods.isNotEmpty()) {
                        playbackmethod = overrides.video.playbackMethods
                    }
                    if (overrides.video.mimes.isNotEmpty()) mimes = overrides.video.mimes
                }
                // The imps edited here come from originalRequest, which the wrapper below
                // serializes, so these changes reach the final JSON.
                imp.video = videoOverride
            }
        }
        val requestOverride = overrides.request
        // The replacement rebuilds its JSON on every call from originalRequest, which was captured
        // before this reassignment.
        input.bidRequest = object : BidRequest() {
            override fun getJsonObject(): JSONObject {
                // Copying through a string keeps the overlay from altering originalRequest's
                // object. Any failure falls back to an empty object.
                val bidJson = try {
                    val original = originalRequest?.jsonObject
                    if (original != null) JSONObject(original.toString()) else JSONObject()
                } catch (_: Exception) {
                    JSONObject()
                }

                // Each imp's "request" key is dropped before the overlay is applied.
                val imps = bidJson.optJSONArray("imp")
                if (imps != null) {
                    for (i in 0 until imps.length()) {
                        imps.optJSONObject(i)?.remove("request")
                    }
                }

                // Top-level overlay rules: an explicit null writes JSON null; an object is
                // deep-merged into an existing object or copied in; anything else, arrays
                // included, replaces the value.
                requestOverride?.let {
                    val requestKeys = it.keys()
                    while (requestKeys.hasNext()) {
                        val key = requestKeys.next() as String
                        val value = it.opt(key)
                        if (value == null || value === JSONObject.NULL) {
                            try {
                                bidJson.put(key, JSONObject.NULL)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else if (value is JSONObject) {
                            val existing = bidJson.optJSONObject(key)
                            if (existing == null) {
                                try {
                                    bidJson.put(key, JSONObject(value.toString()))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else {
                                mergeJson(existing, value)
                            }
                        } else {
                            try {
                                bidJson.put(key, value)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                return bidJson
            }
        }

        // Builds a string only for the debug log. It reads getJsonObject by reflection, falls back
        // to toString, and uses "{}" when there is no request.
        val bidRequestJson = (input.bidRequest?.let { request ->
            try {
                request::class.java.getMethod("getJsonObject").invoke(request) as? JSONObject
            } catch (_: Exception) {
                null
            } ?: request.toString()
        } ?: "{}").toString()
        LogUtils.d("[ORTB BidRequest JSON] $bidRequestJson")
    }

    /**
     * Returns a copy of request in which ext.weldero.sdkReport holds a sdkVersion entry and, for a
     * non-empty screen, a screen entry. A null request yields an object holding only that ext.
     * Existing ext keys are kept through mergeJson, but an existing sdkReport array is replaced.
     * On JSONException the input is returned unchanged.
     */
    private fun mergeSdkReportInExt(request: JSONObject?, screen: String?): JSONObject? {
        try {
            val sdkReport = JSONArray()
            sdkReport.put(
                JSONObject()
                    .put("key", "sdkVersion")
                    .put("value", PlatformInfo.platformName.value)
            )
            if (screen?.isNotEmpty() == true) {
                sdkReport.put(
                    JSONObject()
                        .put("key", "screen")
                        .put("value", screen)
                )
            }
            val sdkReportExt = JSONObject().put("sdkReport", sdkReport)
            val ext = JSONObject().put("weldero", sdkReportExt)

            if (request == null) {
                return JSONObject().put("ext", ext)
            }

            val merged = JSONObject(request.toString())
            val existingExt = merged.optJSONObject("ext")
            if (existingExt == null) {
                merged.put("ext", ext)
            } else {
                mergeJson(existingExt, ext)
            }
            return merged
        } catch (e: JSONException) {
            LogUtils.d("[ORTB Override] sdkReport ext skipped: ${e.message}")
            return request
        }
    }

    /**
     * Deep-merges source into target in place. When both sides hold an object under a key, it
     * recurses; otherwise the source value, including arrays and JSON null, overwrites the target
     * value. Source values are stored by reference, not copied.
     */
    fun mergeJson(target: JSONObject, source: JSONObject) {
        val keys = source.keys()
        while (keys.hasNext()) {
            val key = keys.next() as String
            val sourceValue = source.opt(key)
            val targetValue = target.optJSONObject(key)

            if (sourceValue is JSONObject && targetValue != null) {
                mergeJson(targetValue, sourceValue)
            } else {
                try {
                    target.put(key, sourceValue)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Null or blank config yields empty overrides. A "request" object becomes the request overlay;
     * failing that, a root holding any ORTB top-level key is used whole. Video settings come from
     * root.video, or else from root.ext.video. Any parse error is swallowed, keeping whatever was
     * set before it.
     */
    private fun parseOrtbOverridesFromImpConfig(jsonString: String?): ParsedOrtbOverrides {
        val out = ParsedOrtbOverrides()
        if (jsonString.isNullOrBlank()) return out

        try {
            val root = JSONObject(jsonString)

            when {
                root.has("request") && root.optJSONObject("request") != null -> {
                    out.request = root.optJSONObject("request")
                }

                hasOrtbRootKeys(root) -> {
                    out.request = root
                }
            }

            var v: JSONObject? = root.optJSONObject("video")
            if (v == null) {
                val ext = root.optJSONObject("ext")
                v = ext?.optJSONObject("video")
            }

            if (v != null) {
                // has() decides whether a field is present; optInt then turns a non-numeric value
                // into 0 instead of skipping it.
                if (v.has("minbitrate")) out.video.minBitrate = v.optInt("minbitrate")
                if (v.has("maxbitrate")) out.video.maxBitrate = v.optInt("maxbitrate")
                if (v.has("w")) out.video.width = v.optInt("w")
                if (v.has("h")) out.video.height = v.optInt("h")
                if (v.has("linearity")) out.video.linearity = v.optInt("linearity")
                if (v.has("placement")) out.video.placement = v.optInt("placement")

                out.video.apiFrameworks = parseIntArray(v.optJSONArray("api"))
                out.video.protocols = parseIntArray(v.optJSONArray("protocols"))
                out.video.playbackMethods = parseIntArray(v.optJSONArray("playbackmethod"))

                val mimesArray = v.optJSONArray("mimes")
                // Null entries are dropped and empty strings are filtered out.
                out.video.mimes = if (mimesArray != null) {
                    (0 until mimesArray.length())
                        .mapNotNull { idx -> mimesArray.optString(idx, null) }
                        .filter { it.isNotEmpty() }
                        .toTypedArray()
                } else {
                    emptyArray()
                }
            }
        } catch (_: Exception) {
        }

        return out
    }

    /**
     * Returns true if any one of these top-level keys is present, whatever its value.
     */
    fun hasOrtbRootKeys(root: JSONObject): Boolean {
        return root.has("app") ||
                root.has("device") ||
                root.has("user") ||
                root.has("regs") ||
                root.has("source") ||
                root.has("ext") ||
                root.has("wlang") ||
                root.has("tmax") ||
                root.has("at")
    }

    /**
     * A null array gives an empty result, and entries that are not numbers become 0.
     */
    fun parseIntArray(arr: JSONArray?): IntArray {
        if (arr == null) return IntArray(0)
        return IntArray(arr.length()) { idx -> arr.optInt(idx) }
    }

    /**
     * video is never null; request stays null when the config supplies no request overlay.
     */
    class ParsedOrtbOverrides {
        val video: VideoOverrides = VideoOverrides()
        var request: JSONObject? = null
    }

    /**
     * Null scalars and empty arrays mean "not set", and applyOrtbOverrides applies only the fields
     * that are set.
     */
    class VideoOverrides {
        var minBitrate: Int? = null
        var maxBitrate: Int? = null
        var width: Int? = null
        var height: Int? = null
        var linearity: Int? = null
        var placement: Int? = null
        var apiFrameworks: IntArray = IntArray(0)
        var protocols: IntArray = IntArray(0)
        var playbackMethods: IntArray = IntArray(0)
        var mimes: Array<String> = emptyArray()
    }
}
