/*
 * Lists the four sources a config's ad can come from.
 */
package admodel

import androidx.annotation.Keep

/**
 * Where a config's ad comes from (the config's "partnerUnitType").
 */
@Keep
enum class AdSourceType {
    Direct,
    VAST,
    Prebid,
    ORTB
}
