/*
 * Every constant's adapterName equals its own name, so both lookup paths give the same string.
 * @Keep stops shrinking from removing or renaming the constants that by-name lookup relies on.
 */
package app.networks

import androidx.annotation.Keep

/**
 * Networks an adapter can be registered for. AdapterController loads the adapter class of a
 * fallback network from adapterName, of any other network from the constant name.
 */
@Keep
enum class AdNetwork(val adapterName: String) {
    Google("Google"),
    Direct("Direct"),
    Ima("Ima"),
    AppLovin("AppLovin"),
    Prebid("Prebid"),
    ORTB("ORTB"),
    Pangle("Pangle"),
    InMobi("InMobi"),
    Vungle("Vungle"),
    Mintegral("Mintegral"),
    Unity("Unity"),
    Appodeal("Appodeal"),
    Yandex("Yandex"),
    Fan("Fan"),
    OfferWall("OfferWall")
}
