// Stand-in for AppLovin MAX (AppLovinPrivacySettings): keeps the user's privacy answers (consent, do-not-sell) for the process.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    /**
     * The context is ignored, and the SDK's getters hasUserConsent and isDoNotSell are absent
     * here.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }
}
