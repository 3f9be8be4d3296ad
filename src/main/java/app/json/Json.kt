/*
 * Reads a string, giving null for a missing key, a JSON null or any exception.
 */
package app.json

import org.json.JSONObject

fun JSONObject.getStringOrNull(key: String): String? = try {
    when {
        !has(key) -> null
        isNull(key) -> null
        else -> getString(key)
    }
} catch (e: Exception) {
    null
}
