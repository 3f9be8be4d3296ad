// Stand-in for Google Mobile Ads (AdManagerAdRequest): an Ad Manager request whose custom targeting demand partners fill.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.LinkedHashMap;

public final class AdManagerAdRequest extends AdRequest {
    private final Bundle customTargeting = new Bundle();

    private AdManagerAdRequest(Bundle customTargeting) {
        // Network extras are always empty here, so an Ad Manager request never carries mediation
        // bundles and is served as AdMob, unlike the real builder.
        super(new LinkedHashMap<>());
        this.customTargeting.putAll(customTargeting);
    }

    /** The request's targeting keys; AdLoader reads them at load time. */
    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(customTargeting);
        }
    }
}
