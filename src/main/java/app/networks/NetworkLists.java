/*
 * Holds three fixed AdNetwork lists built when the class loads: a three-entry default set, a
 * thirteen-entry full set and a ten-entry fallback set.
 */
package app.networks;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class NetworkLists {
    public static final List<AdNetwork> defaultNetworks;
    public static final List<AdNetwork> allNetworks;
    public static final List<AdNetwork> fallbackNetworks;

    static {
        defaultNetworks = CollectionsKt.listOf(new AdNetwork[]{AdNetwork.Google, AdNetwork.Direct, AdNetwork.Ima});
        allNetworks = CollectionsKt.listOf(new AdNetwork[]{AdNetwork.AppLovin, AdNetwork.Prebid, AdNetwork.Direct, AdNetwork.Pangle, AdNetwork.InMobi, AdNetwork.Vungle, AdNetwork.Mintegral, AdNetwork.Unity, AdNetwork.Appodeal, AdNetwork.Yandex, AdNetwork.Fan, AdNetwork.OfferWall, AdNetwork.ORTB});
        // Only this list is created with mutableListOf, so its contents can change at run time
        // even though the field itself is final.
        fallbackNetworks = CollectionsKt.mutableListOf(new AdNetwork[]{AdNetwork.Pangle, AdNetwork.InMobi, AdNetwork.Vungle, AdNetwork.Mintegral, AdNetwork.Unity, AdNetwork.Appodeal, AdNetwork.Yandex, AdNetwork.OfferWall, AdNetwork.Fan, AdNetwork.Ima});
    }
}
