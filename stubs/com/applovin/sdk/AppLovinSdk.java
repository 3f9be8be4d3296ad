// Stand-in for AppLovin MAX (AppLovinSdk): the process-wide SDK object; initialize() calls back on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    /** Callback of {@link #initialize}. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** The shared instance; getInstance makes a new one when it is null. */
    private static AppLovinSdk instance;
    /** Each initialized SDK under its key. */
    private static final Map<String, AppLovinSdk> sdkInstances = new HashMap<>();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Initializes with the configuration's SDK key: a blank key leaves the SDK uninitialized. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        final String sdkKey = configuration.getSdkKey();
        // Nothing is fetched from the network here, unlike the SDK, which gets its configuration
        // from AppLovin's servers before calling back.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkKey != null && !sdkKey.trim().isEmpty()) {
                initialized = true;
                synchronized (AppLovinSdk.class) {
                    sdkInstances.put(sdkKey, this);
                }
            }
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration(sdkKey, configuration.getMediationProvider()));
            }
        });
    }
}
