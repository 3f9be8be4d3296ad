// Stand-in for Google Mobile Ads (MobileAds): initialization, answered on the main looper with the adapters' states.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** The status lists the SDK itself and its AdMob adapter, both ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null.");
        StandIn.post(() -> {
            Map<String, AdapterStatus> adapters = new LinkedHashMap<>();
            // Both entries are fixed and always READY, while the real SDK reports the actual state
            // of each adapter present.
            adapters.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY));
            adapters.put(AdMobAdapter.class.getName(), new AdapterStatus(AdapterStatus.State.READY));
            if (listener != null) listener.onInitializationComplete(new InitializationStatus(adapters));
        });
    }
}
