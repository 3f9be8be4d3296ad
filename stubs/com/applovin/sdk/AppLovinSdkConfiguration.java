// Stand-in for AppLovin MAX (AppLovinSdkConfiguration): the configuration an initialized SDK hands to its init callback.
package com.applovin.sdk;

/**
 * Offers none of the SDK configuration's getters, only toString.
 */
public class AppLovinSdkConfiguration {

    private final String sdkKey;
    private final String mediationProvider;

    AppLovinSdkConfiguration(String sdkKey, String mediationProvider) {
        this.sdkKey = sdkKey;
        this.mediationProvider = mediationProvider;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{sdkKey=" + sdkKey + ", mediationProvider=" + mediationProvider + "}";
    }
}
