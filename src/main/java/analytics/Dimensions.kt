/*
 * Holds the labels attached to a metric event, with equality and copy from the data class and a
 * text form for logs.
 */
package analytics

import io.weldero.mobile.core.models.PrebidPartnerUnit
import io.weldero.mobile.core.utils.PlatformInfo

/**
 * Null optional fields print as N/A. platform and sdkVersion take defaults when omitted, and
 * sdkVersion is read from PlatformInfo each time an instance is built without it.
 */
data class Dimensions(
    val appId: String,
    val adSource: String? = null,
    val adId: String,
    val idPartner: String? = null,
    val country: String,
    val format: String? = null,
    val appVersion: String,
    val platform: String = "Android",
    val device: String,
    val configId: String = "",
    val adUnits: List<PrebidPartnerUnit>? = null,
    val sdkVersion: String = PlatformInfo.platformName.value,
    val screen: String?,
    val durationMs: Long? = null
) {
    // adUnits is left out of the text form
    override fun toString(): String =
        "Dimensions(appId='$appId', adSource=${adSource ?: "N/A"}, adId='$adId', " +
            "idPartner=${idPartner ?: "N/A"}, country='$country', format=${format ?: "N/A"}, " +
            "appVersion='$appVersion', platform='$platform', device='$device', configId='$configId', " +
            "sdkVersion='$sdkVersion', screen=${screen ?: "N/A"}, durationMs=${durationMs ?: "N/A"})"
}
