/*
 * Pairs an AdNetLoader with a JSONObject config as one return value.
 */
package app.network

import admodel.AdNetLoader
import org.json.JSONObject

data class AdModelFetchResult(
    val adNet: AdNetLoader,
    val config: JSONObject
)
