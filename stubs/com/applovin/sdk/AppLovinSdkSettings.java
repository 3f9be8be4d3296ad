// Stand-in for AppLovin MAX (AppLovinSdkSettings): the SDK's settings; verbose logging turns the stand-ins' log lines on.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private volatile boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
