/*
 * Rewrites a bid request into one fixed shape and returns it as a string. Allowed fields are
 * gathered from a nested "request" object and from the top level. A few app fields are then moved
 * to their expected places, and wlang is forced to a non-empty array of languages. The gathered
 * fields are nested back under "request", and tagid is built from the prefix and the placement id.
 */
package io.weldero.mobile.core.utils

import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object BidRequestNormalizer {
    val ALLOWED_REQUEST_KEYS = listOf(
        "app", "device", "user", "regs", "source", "ext", "tmax", "at", "wlang"
    )

    fun normalize(bidRequest: JSONObject?, prefix: String?, placementId: String?): String {
        val jsonString = bidRequest?.toString() ?: "{}"
        // Parsing a string copy leaves the caller's object unchanged, and a null request is
        // treated as an empty object.
        val bid = JSONObject(jsonString)
        val collected = JSONObject()

        // 1. checking / move all field in request to level 1
        bid.optJSONObject("request")?.let { req ->
            ALLOWED_REQUEST_KEYS.forEach { key ->
                if (req.has(key)) {
                    collected.put(key, req.opt(key))
                }
            }
            if (req.has("publisher")) {
                collected.put("publisher", req.opt("publisher"))
            }
            bid.remove("request")
        }

        // 2. Merge all field để stay along new structure
        ALLOWED_REQUEST_KEYS.forEach { key ->
            if (bid.has(key)) {
                // put replaces, so a top-level field overrides the same field taken from the
                // nested request; if both hold "tmax", the top-level one wins.
                collected.put(key, bid.opt(key))
                bid.remove(key)
            }
        }
        if (bid.has("publisher")) {
            collected.put("publisher", bid.opt("publisher"))
            bid.remove("publisher")
        }

        // 2.1 Move publisher@level1 -> app.publisher
        if (collected.has("publisher")) {
            // A publisher that is not an object stays in collected but is dropped at step 4,
            // because "publisher" is not an allowed key.
            val publisherObj = collected.optJSONObject("publisher")
            if (publisherObj != null) {
                // optJSONObject returns null when "app" is missing or is not an object, so either
                // case gets a fresh empty app.
                val app = collected.optJSONObject("app") ?: JSONObject().also {
                    collected.put("app", it)
                }
                // An existing app.publisher wins; the level-one publisher is removed either way.
                if (!app.has("publisher")) {
                    app.put("publisher", publisherObj)
                }
                collected.remove("publisher")
            }
        }

        // 2.2 Move app.package -> app.bundle
        collected.optJSONObject("app")?.let { app ->
            if (app.has("package")) {
                // An existing bundle wins over package, and package is always removed.
                if (!app.has("bundle")) {
                    app.put("bundle", app.opt("package"))
                }
                app.remove("package")
            }

            // Reposition app.coppa -> regs.coppa
            if (app.has("coppa")) {
                val regs = collected.optJSONObject("regs") ?: JSONObject().also {
                    collected.put("regs", it)
                }
                if (!regs.has("coppa")) {
                    regs.put("coppa", app.opt("coppa"))
                }
                app.remove("coppa")
            }

            // Convert app.cat String -> Array<String>
            val cat = app.opt("cat")
            // A single string such as "x" becomes ["x"]; an array is left as it is.
            if (app.has("cat") && cat is String) {
                app.put("cat", JSONArray().put(cat))
            }
        }

        // 3. Ensure wlang always exists and non-empty
        val defaultLang = Locale.getDefault().language.ifBlank { "en" }
        if (!collected.has("wlang")) {
            collected.put("wlang", JSONArray().put(defaultLang))
        } else {
            val wlangValue = collected.opt("wlang")
            when (wlangValue) {
                is JSONArray -> {
                    val valid = JSONArray()
                    for (i in 0 until wlangValue.length()) {
                        // Entries are trimmed and blank ones dropped, so [" fr ", ""] becomes
                        // ["fr"], and an all-blank array gets the default language.
                        wlangValue.optString(i, "").trim().let { lang ->
                            if (lang.isNotEmpty()) valid.put(lang)
                        }
                    }
                    if (valid.length() == 0) valid.put(defaultLang)
                    collected.put("wlang", valid)
                }
                is String -> {
                    val lang = wlangValue.trim().ifEmpty { defaultLang }
                    collected.put("wlang", JSONArray().put(lang))
                }
                else -> collected.put("wlang", JSONArray().put(defaultLang))
            }
        }

        // 4. if still exist request field, build request object again
        if (collected.length() > 0) {
            val request = JSONObject()
            ALLOWED_REQUEST_KEYS.forEach { key ->
                if (collected.has(key)) {
                    request.put(key, collected.opt(key))
                }
            }
            bid.put("request", request)
        }

        // 5. tagid = prefix_placementId
        val placementPrefix = "${prefix ?: ""}_${placementId ?: ""}"
        bid.put("tagid", placementPrefix)

        return bid.toString()
    }
}
