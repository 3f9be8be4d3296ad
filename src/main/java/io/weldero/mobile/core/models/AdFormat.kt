/*
 * Gives each ad format a fixed integer code, from 0 to 8 in declaration order.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
enum class AdFormat(val format: Int) {
    Interstitial(0),
    Rewarded(1),
    Rewarded_Interstitial(2),
    Native(3),
    App_Open(4),
    Banner(5),
    Custom(6),
    Video(7),
    OfferWall(8)
}
