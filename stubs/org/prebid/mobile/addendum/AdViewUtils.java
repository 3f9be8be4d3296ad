// Stand-in for Prebid Mobile (AdViewUtils): finds the Prebid native ad behind a GAM custom-format ad.
package org.prebid.mobile.addendum;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.prebid.mobile.CacheManager;
import org.prebid.mobile.PrebidNativeAd;
import org.prebid.mobile.PrebidNativeAdListener;
import org.prebid.mobile.StandIn;

public final class AdViewUtils {

    private AdViewUtils() {
    }

    /**
     * Reads the "hb_cache_id" text of a NativeCustomFormatAd: no id (or another object) gives onPrebidNativeNotFound,
     * an id whose cached content is not a native response onPrebidNativeNotValid, else onPrebidNativeLoaded.
     */
    public static void findNative(Object object, PrebidNativeAdListener listener) {
        String cacheId = null;
        if (object instanceof NativeCustomFormatAd) {
            CharSequence text = ((NativeCustomFormatAd) object).getText("hb_cache_id");
            cacheId = text == null ? null : text.toString();
        }
        String id = cacheId;
        StandIn.post(() -> {
            if (id == null || id.trim().isEmpty() || !CacheManager.isValid(id)) {
                listener.onPrebidNativeNotFound();
                return;
            }
            PrebidNativeAd ad = PrebidNativeAd.create(id);
            if (ad == null) {
                listener.onPrebidNativeNotValid();
            } else {
                listener.onPrebidNativeLoaded(ad);
            }
        });
    }
}
