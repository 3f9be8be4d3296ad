/*
 * Groups fourteen string values into one immutable value; only publisherId is nullable, and
 * equality compares all fields.
 */
package admodel

data class InitObject(
    val uaid: String,
    val paid: String,
    val appodealid: String,
    val oaid: String,
    val vungleid: String,
    val mintegralid: String,
    val max: String,
    val inmobi: String,
    val yandex: String,
    val publisherId: String?,
    val prebidServerUrl: String,
    val prebidAccountId: String,
    val ortbServerUrl: String,
    val ortbGatewayServerUrl: String
)
