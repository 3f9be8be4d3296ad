/*
 * Gives each ad network a fixed integer type code; no constant uses 7.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
enum class NetType(val type: Int) {
    Weldero(0),
    RTB(1),
    Admob(2),
    Fan(3),
    MAX(4),
    Unity(5),
    Pangle(6),
    IMA(8),
    ORTB(9),
    Appodeal(10),
    Outbrain(11),
    Vungle(12),
    Yandex(13),
    Mintegral(14),
    InMobi(15),
    Prebid(16),
}
