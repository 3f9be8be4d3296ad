/*
 * Lists six bid delivery paths; the ad classes branch when a config's prebidMethod equals
 * GAM_PREBID_RENDERING.
 */
package admodel

import androidx.annotation.Keep

/**
 * How a Prebid bid reaches the screen; the config's "prebidMethod" holds the constant name.
 */
@Keep
enum class PrebidMethod {
    GAM_PREBID_RENDERING,
    NO_AD_SERVER,
    AD_SERVER_OVERRIDE,
    WINNER_GAME_SDK,
    ADMOB,
    MAX
}
